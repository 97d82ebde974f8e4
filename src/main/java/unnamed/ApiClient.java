package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.solnolio.arsenalforandroid.R;
import com.solnolio.arsenalforandroid.core.MyApp;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the API's services, at the base URL of the api_url setting.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized <T> T create(Class<T> service) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApp.getInstance().getString(R.string.api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit.create(service);
    }
}
