package renromex.net.paginapaciente;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AthleteService {
    /**
     * Path relative to the base URL (strava_url); the Authorization value is sent exactly as given.
     */
    @GET("api/v3/athlete")
    Call<Athlete> getAthlete(@Header("Authorization") String authorization);
}
