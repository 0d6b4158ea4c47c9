package v2av;

/**
 * Told once how an attempt to enter a conference ended: true when the room accepted us, false
 * when entering failed or was given up.
 */
public interface ConfRoomListener {
	/**
	 * A false value does not say whether entering failed or was given up.
	 */
	public void OnEnterState(boolean success);
}
