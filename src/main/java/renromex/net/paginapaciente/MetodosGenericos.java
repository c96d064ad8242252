package renromex.net.paginapaciente;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helpers of ActividadesActivity: the date limit of Fitbit's activity list and the renewal of an
 * expired Strava token.
 */
public class MetodosGenericos {

    /**
     * Tomorrow as yyyy-MM-dd, so a "beforeDate" of it still counts today's activities.
     */
    public String sumarRestarDiasFecha() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Only a Strava token is renewed. The answer arrives later on the main thread and is stored
     * in "Preferences"; Strava gives expires_at in seconds, it is stored in milliseconds.
     */
    public void refresh_token(String refreshToken, String provider, Context context) {
        if (!provider.equals("strava")) {
            return;
        }
        RefreshTokenService refreshTokenService = new Retrofit.Builder()
                .baseUrl(System.getProperty("strava_url", "https://www.strava.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RefreshTokenService.class);

        Call<AccessToken> call = refreshTokenService.getRefreshAccessToken(context.getString(R.string.strava_client_id), context.getString(R.string.strava_client_secret), "refresh_token", refreshToken);

        call.enqueue(new Callback<AccessToken>() {
            @Override
            public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                AccessToken accessToken = response.body();
                SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                editor.putString("short_token", accessToken.getAccessToken());
                editor.putString("refresh_token", accessToken.getRefresh_token());
                editor.putString("expires_at", String.valueOf(Long.parseLong(accessToken.getExpires_at()) * 1000));
                editor.commit();
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                Log.d("Resultadoe", "Fallo renovar el token :(");
            }
        });
    }
}
