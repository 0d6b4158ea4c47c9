/*
 * Callback through which a view switch is reported by its integer index.
 */
package calreno;

public interface OnViewChangeListener
{
	public void OnViewChange(int vindex);
}
