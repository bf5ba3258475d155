/*
 * Player event callbacks for refresh, error, end-of-stream and info, each returning an int.
 */
package tv.syterix.AndXPlayer;

public interface PlayerUserInterface {
	public abstract int OnRefresh();

	public abstract int OnError(int error, String msg);

	public abstract int OnEof(int error, String msg);

	public abstract int OnInfo(int what, String msg);
}
