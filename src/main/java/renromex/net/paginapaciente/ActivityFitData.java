package renromex.net.paginapaciente;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ActivityFitData {

    /**
     * Path relative to the base URL (fitbit_url). Each non-null argument becomes the query parameter
     * named beside it.
     */
    @GET("1/user/-/activities/list.json")
    Call<JsonObject> getActivitieInfo(
            @Header("Authorization") String authorization,
            @Query("user-id") String usuarito,
            @Query("beforeDate") String fecha,
            @Query("offset") Integer offset,
            @Query("sort") String orden,
            @Query("limit") Integer limite
    );
}
