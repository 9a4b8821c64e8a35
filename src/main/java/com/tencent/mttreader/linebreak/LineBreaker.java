/*
 * Finds line break opportunities in a UTF-16 char array, writing one result byte per unit.
 * computeBreaks walks the text code point by code point through the shared cursor. It classifies
 * each code point by a language tailoring first, then by CLASS_RANGES through the static slice
 * index built on construction. It decides each gap from RULE_TABLE or from fixed cases. A gap's
 * result lands on the last unit of the code point before it, and that code point's other units get
 * INDIRECT.
 */
package com.tencent.mttreader.linebreak;

public class LineBreaker {
	static public byte NO_BREAK = 1;
	static public byte BREAK = 2;
	static public byte INDIRECT = 3;
	static public byte MARK_END = 0;

	static public char EOF_CHAR = (char) -1;

	static public int TABLE_SIZE = 40;

	private int cursor = 0;

	public LineBreaker() {
		buildIndex();
	}

	public class IndexEntry {
		int offset;
		int limit;
	}

	static IndexEntry[] indexTable = new IndexEntry[TABLE_SIZE];

	// splits CLASS_RANGES into TABLE_SIZE slices; limit is the last code point before the next slice
	void buildIndex() {
		// With 401 ranges, step is 10: slices start at 0, 10, ..., 390, and slice i's limit is
		// CLASS_RANGES[10*(i+1)].start - 1, always in bounds since 40*step is at most length - 1.
		int step = (BreakTables.CLASS_RANGES.length - 1) / TABLE_SIZE;
		for (int i = 0, offset = 0; i < TABLE_SIZE; i++, offset += step) {
			indexTable[i] = new IndexEntry();
			indexTable[i].offset = offset;
			indexTable[i].limit = BreakTables.CLASS_RANGES[offset + step].start - 1;
		}
		// Limit -1 means no comparison stops at the last slice; lookupClass reaches it only after
		// the code point exceeds every earlier limit.
		indexTable[TABLE_SIZE - 1].limit = -1;
	}

	int nextCodePoint(char[] text, int limit) {
		assert (cursor <= limit);

		int index = cursor;
		if (index == limit)
			return EOF_CHAR;
		// The cursor advances past the whole surrogate pair; computeBreaks fills the skipped
		// unit with INDIRECT.
		int cp = Character.codePointAt(text, index, limit);
		cursor = index + Character.charCount(cp);
		return cp;
	}

	public void getBreaks(char[] text, int limit, String language,
			byte[] returnValue) {
		computeBreaks(text, limit, language, returnValue);
	}

	public static ClassRange[] findTailorings(String language) {
		int i;

		if (language != null) {
			for (i = 0; i < BreakTables.TAILORINGS.length; i++) {
				if (BreakTables.TAILORINGS[i].language
						.equalsIgnoreCase(language)) {
					return BreakTables.TAILORINGS[i].ranges;
				}
			}
		}
		return null;
	}

	// returns 37 when the code point is not covered by the ranges
	static byte searchClass(int codePoint, ClassRange[] ranges, int offset) {
		int i = offset;
		byte bc;

		// The scan ends only at an entry with class 0 or a start above the code point, so ranges
		// must ascend by start, and a code point past the last real range needs such an end entry.
		for (;;) {
			bc = ranges[i].breakClass;
			if (bc == 0 || codePoint < ranges[i].start) {
				return 37;
			}
			if (codePoint <= ranges[i].end) {
				return bc;
			}
			++i;
		}
	}

	/**
	 * Picks the first slice whose limit is at least the code point, falling back to the last
	 * slice, then searches CLASS_RANGES linearly from that slice's offset.
	 */
	public static byte lookupClass(int codePoint) {
		int i = 0;
		for (;;) {
			if (codePoint > indexTable[i].limit) {
				if (++i == TABLE_SIZE) {
					i--;
					break;
				}
			} else {
				break;
			}
		}

		return searchClass(codePoint, BreakTables.CLASS_RANGES,
				indexTable[i].offset);
	}

	/**
	 * A tailoring wins only when its search does not return 37, so a tailoring cannot itself
	 * assign 37; in that case, or with no tailoring, the global table decides.
	 */
	static byte classify(int codePoint, ClassRange[] tr) {
		byte bc;

		if (tr != null) {
			bc = searchClass(codePoint, tr, 0);
			if (bc != 37) {
				return bc;
			}
		}
		return lookupClass(codePoint);
	}

	/**
	 * Maps 37, 34 and 35 to 13, and 28 to 14 for zh, ja or ko (ignoring case) or to 13 otherwise;
	 * other classes pass through unchanged.
	 */
	static byte resolveClass(byte bc, String language) {
		switch (bc) {
		case 37:
		case 34:
		case 35:
			return 13;

		case 28: {
			if (language != null
					&& (language.equalsIgnoreCase("zh")
							|| language.equalsIgnoreCase("ja") || language
								.equalsIgnoreCase("ko"))) {
				bc = 14;
			} else {
				bc = 13;
			}
			break;
		}
		default:
			;
		}
		return bc;
	}

	char nextChar(char[] text, int limit) {
		char c;
		int index = cursor;
		if (index == limit) {
			return EOF_CHAR;
		}
		c = text[index++];
		cursor = index;
		if (c >= 0xd800 && c <= 0xdbff) {
			// a high surrogate without its pair is not consumed
			if (index == limit) {
				cursor = index - 1;
				return EOF_CHAR;
			}
			if (text[index] >= 0xdc00 && text[index] <= 0xdfff) {
				cursor = index + 1;
				c = (char) (((c & 0x3ff) << 10) + (text[index] & 0x3ff) + 0x10000);
			}
		}
		return c;
	}

	void computeBreaks(char[] text, int limit, String language,
			byte[] returnValue) {
		byte bc;
		byte lbc = 0;
		byte prevClass;
		int ip = -1;
		int cp;
		ClassRange[] tailoringRanges;
		cursor = 0;
		cp = nextCodePoint(text, limit);

		if (cp == EOF_CHAR) {
			return;
		}
		tailoringRanges = findTailorings(language);
		prevClass = resolveClass(classify(cp, tailoringRanges), language);

		if (prevClass == 32 || prevClass == 33) {
			prevClass = 29;
		} else if (prevClass == 36) {
			prevClass = 22;
		}

		for (;;) {
			// ip now ends on the previous code point's last unit; for "ab" (limit 2), index 0 gets
			// the a/b decision, and index 1 gets MARK_END when the input runs out.
			ip++;
			// the remaining units of the previous code point
			while (ip < cursor - 1) {
				returnValue[ip] = INDIRECT;
				ip++;
			}
			assert (ip == cursor - 1);

			cp = nextCodePoint(text, limit);
			if (cp == EOF_CHAR || ip >= limit) {
				assert (ip == cursor - 1 && cursor <= limit);
				returnValue[ip] = MARK_END;

				while (cursor < limit) {
					returnValue[cursor++] = INDIRECT;
				}
				return;
			}

			bc = classify(cp, tailoringRanges);

			// After 29, or a 31 not followed by 32, the gap gets MARK_END and the new code point
			// restarts the state just as the first one did, with its raw class kept in lbc.
			if (prevClass == 29 || (prevClass == 31 && bc != 32)) {
				returnValue[ip] = MARK_END;
				prevClass = resolveClass(bc, language);
				lbc = bc;
				if (prevClass == 32 || prevClass == 33) {
					prevClass = 29;
				} else if (prevClass == 36) {
					prevClass = 22;
				}
				continue;
			}

			// A 36 gets BREAK but leaves prevClass unchanged, so the next pair is judged against
			// the class before it, while lbc = 36 turns rule results 1 and 2 into NO_BREAK.
			if (bc == 36) {
				returnValue[ip] = BREAK;
				lbc = bc;
				continue;
			}

			switch (bc) {

			case 29:
			case 32:
			case 33:
				returnValue[ip] = BREAK;
				lbc = bc;
				prevClass = 29;
				continue;

			case 30:
				returnValue[ip] = NO_BREAK;
				prevClass = 17;
				break;

			case 31:
				returnValue[ip] = BREAK;
				lbc = bc;
				prevClass = 31;
				continue;

			default:
				bc = resolveClass(bc, language);
				assert (prevClass <= 27);
				assert (bc <= 27);

				switch (BreakTables.RULE_TABLE[prevClass - 1][bc - 1]) {
				case 0:
					returnValue[ip] = NO_BREAK;
					break;
				case 1:
				case 2:
					if (lbc == 36) {
						returnValue[ip] = NO_BREAK;
					} else {
						returnValue[ip] = BREAK;
					}
					break;
				// Result 3 breaks and, unless lbc is 36, skips updating prevClass, so the next
				// pair is judged against the older class.
				case 3:
					returnValue[ip] = BREAK;
					if (lbc != 36) {
						lbc = bc;
						continue;
					}
					break;
				case 4:
					returnValue[ip] = BREAK;
					break;
				default:
					break;
				}

				lbc = bc;
				prevClass = bc;
				continue;
			}
			lbc = bc;
		}
	}
}
