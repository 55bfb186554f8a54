package app.strings.model;

public class StringRef {
	public final int kind;
	public final int resourceId;
	public final String string;

	public StringRef(
		int kind,
		int resourceId,
		String string
	) {
		this.kind = kind;
		this.resourceId = resourceId;
		this.string = string;
	}

	/** The raw string, or "@" and the resource id in hex when there is none. */
	@Override
	public String toString() {
		return string != null ? string : "@" + Integer.toHexString(resourceId);
	}
}
