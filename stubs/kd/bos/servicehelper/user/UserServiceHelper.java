// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.servicehelper.user;

/**
 * Stand-in for the Cosmic platform's sign-in: one fixed user is signed in.
 */
public class UserServiceHelper {

	public static long getCurrentUserId() {
		// Always 1, whoever calls; the platform gives the id of the user signed in to the current
		// session.
		return 1L;
	}
}
