/*
 * Callback receiving whether a requested permission was granted.
 */
package renromex.net.paginapaciente;

public interface FragmentPermissionInterface {
    public void onGranted(boolean isGranted);
}
