/*
 * Text position that adds a character index to TextPosition's offset and paragraph index, with
 * equality and ordering over those three fields.
 */
package com.tencent.mttreader;

public class CharPosition extends TextPosition {
	public int charIndex;

	@Override
	public boolean isValid() {
		// All three fields must be non-negative; -1 marks an unset value.
		return charOffset > -1 && paragraphIndex > -1 && charIndex > -1;
	}

	public CharPosition(int index, int pindex, int posInLine, int charIndex) {
		super(index,pindex,posInLine);
		this.charIndex = charIndex;
	}
	
	/**
	 * Leaves charIndex at -1, so isValid is false until a real index is set.
	 */
	public CharPosition() {
		this.charIndex = -1;
	}

	public CharPosition(CharPosition copy) {
		super(copy);
		this.charIndex = copy.charIndex;
	}

	public CharPosition(TextPosition tp, int charIndex) {
		super(tp);
		this.charIndex = charIndex;
	}

	@Override
	public void set(int index, int pindex, int charIndex) {
		this.charOffset = index;
		this.paragraphIndex = pindex;
		this.charIndex = charIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CharPosition))
			return false;
		CharPosition cp = (CharPosition) obj;
		return (cp.charOffset == charOffset
				&& cp.paragraphIndex == paragraphIndex && cp.charIndex == charIndex);
	}

	/**
	 * Orders by charOffset, then paragraphIndex, then charIndex; e.g. (5, 2, 9) is before (5, 3,
	 * 0) because paragraph 2 < 3 decides before charIndex is looked at.
	 */
	public boolean isBefore(CharPosition other) {
		return ((charOffset < other.charOffset)
				|| (charOffset == other.charOffset && paragraphIndex < other.paragraphIndex) ||
				(charOffset == other.charOffset && paragraphIndex == other.paragraphIndex && charIndex < other.charIndex));

	}

	public boolean isBeforeOrEqual(CharPosition other) {
		return (isBefore(other)) || (equals(other));
	}

	public void copyFrom(CharPosition pos) {
		super.copyFrom(pos);
		this.charIndex = pos.charIndex;
	}
	
	@Override
	public String toString() {
		return super.toString() + ", ch:" + this.charIndex;
	}
}
