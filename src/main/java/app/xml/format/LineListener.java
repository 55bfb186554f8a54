package app.xml.format;

/**
 * Implementations receive an int position for each open event and each close event.
 */
public interface LineListener {

	public void onOpen(int position);

	public void onClose(int position);

}
