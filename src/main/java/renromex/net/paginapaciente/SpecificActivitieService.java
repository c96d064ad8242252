package renromex.net.paginapaciente;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SpecificActivitieService {

    /**
     * The path is relative to the base URL (strava_url). The Authorization value is sent exactly as
     * passed.
     */
    @GET("api/v3/activities/{id}")
    Call<JsonObject> getActivitieInfo(@Header("Authorization") String authorization,
                                      @Path("id") String activitieId,
                                      @Query("include_all_efforts") String status);
}
