/*
 * A mutable pair of ints, width and height, both starting at zero.
 */
package v2av;

public class VideoSize {
	public int width;
	public int height;
}
