package app.xml.format;

/**
 * Implementations receive the total count once in onOpen, then the number of items done so far in
 * each onClose.
 */
public interface LineListener {

	public void onOpen(int total);

	public void onClose(int done);

}
