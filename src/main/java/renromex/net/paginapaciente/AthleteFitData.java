package renromex.net.paginapaciente;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AthleteFitData {
    /**
     * Path relative to Retrofit's base URL (fitbit_url); caller passes the full Authorization value.
     */
    @GET("1/user/-/profile.json")
    Call<JsonObject> getAthleteInfo(@Header("Authorization") String authorization);
}
