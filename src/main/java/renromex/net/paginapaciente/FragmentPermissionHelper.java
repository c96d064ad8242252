/*
 * Asks for one runtime permission on an activity and passes the user's answer to the given
 * callback.
 */
package renromex.net.paginapaciente;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

public class FragmentPermissionHelper {
    public void startPermissionRequest(FragmentActivity fragment, FragmentPermissionInterface fragmentPermissionInterface, String permission) {
        fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                   // isGranted is true only when the permission was granted.
                   fragmentPermissionInterface.onGranted(isGranted);
                }
        ).launch(permission);

    }
}
