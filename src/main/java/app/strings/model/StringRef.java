package app.strings.model;

public class StringRef {

	public StringRef(
		int sourceIndex,
		int fileOffset,
		String string
	) {
		
	}
}
