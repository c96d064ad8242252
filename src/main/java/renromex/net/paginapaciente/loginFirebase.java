/*
 * Starts an asynchronous email and password sign-in with Firebase Auth. The caller gets no result
 * back; only the log reports the outcome.
 */
package renromex.net.paginapaciente;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the patient in to Firebase Auth and logs the outcome.
 */
public class loginFirebase {

    /**
     * Returns at once. The listener runs later on the main thread with the task's outcome.
     */
    public void signIn(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i("loginFirebase", "Sesion iniciada " + email);
                        } else {
                            // getException holds the cause of the failed task and is logged along
                            // with the email.
                            Log.e("loginFirebase", "No se pudo iniciar sesion " + email, task.getException());
                        }
                    }
                });
    }
}
