package renromex.net.paginapaciente;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ActivitiesService {
    /**
     * The path is relative to the Retrofit base URL (strava_url).
     */
    @GET("api/v3/activities/")
    Call<List<Activities>> getActivities(@Header("Authorization") String authorization, @Query("id") int id, @Query("include_all_efforts") String include_all_efforts);
}
