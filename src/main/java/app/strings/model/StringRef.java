package app.strings.model;

public class StringRef {
	public final int sourceIndex;
	public final int fileOffset;
	public final String string;

	public StringRef(
		int sourceIndex,
		int fileOffset,
		String string
	) {
		this.sourceIndex = sourceIndex;
		this.fileOffset = fileOffset;
		this.string = string;
	}

	/** The raw string, or "@" and the resource id in hex when there is none. */
	@Override
	public String toString() {
		return string != null ? string : "@" + Integer.toHexString(fileOffset);
	}
}
