package renromex.net.paginapaciente;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AthleteService {
    /**
     * Absolute URL overrides the base URL; the Authorization value is sent exactly as given.
     */
    @GET("https://www.strava.com/api/v3/athlete")
    Call<Athlete> getAthlete(@Header("Authorization") String authorization);
}
