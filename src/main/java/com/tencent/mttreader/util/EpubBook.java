package com.tencent.mttreader.util;

import com.tencent.mttreader.UrlDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An unpacked EPUB: META-INF/container.xml names the package (OPF) file, whose spine lists the
 * chapters' XHTML files in reading order; a chapter's text is its XHTML body without the markup,
 * one paragraph a line, each of its pictures (img src) a line holding only IMAGE, and each
 * horizontal rule (hr) a line holding only RULE; STYLE marks where the text's style changes, and a
 * list item starts with its bullet or number.
 */
public class EpubBook {
	/**
	 * Only the first rootfile is used.
	 */
	private static final Pattern ROOTFILE = Pattern.compile("<rootfile\\b[^>]*\\bfull-path\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?item\\b([^>]*)>");
	private static final Pattern SPINE_TOC = Pattern.compile("<(?:\\w+:)?spine\\b[^>]*\\btoc\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern NAV_TOC = Pattern.compile("(?is)<nav\\b[^>]*\\bepub:type\\s*=\\s*[\"'][^\"']*\\btoc\\b[^>]*>(.*?)</nav>");
	private static final Pattern NAV_LINK = Pattern.compile("(?is)<a\\b[^>]*?\\bhref\\s*=\\s*[\"'](?<href>[^\"']+)[\"'][^>]*>(?<label>.*?)</a>");
	private static final Pattern NAV_MAP = Pattern.compile("(?is)<(?:\\w+:)?navMap\\b[^>]*>(.*?)</(?:\\w+:)?navMap>");
	private static final Pattern NAV_POINT = Pattern.compile("(?is)<(?:\\w+:)?navLabel\\b[^>]*>\\s*<(?:\\w+:)?text\\b[^>]*>(?<label>.*?)</(?:\\w+:)?text>"
			+ ".*?</(?:\\w+:)?navLabel>\\s*<(?:\\w+:)?content\\b[^>]*?\\bsrc\\s*=\\s*[\"'](?<href>[^\"']+)[\"']");
	private static final Pattern ITEMREF = Pattern.compile("<(?:\\w+:)?itemref\\b[^>]*\\bidref\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']");
	private static final Pattern TITLE = Pattern.compile("<dc:title\\b[^>]*>([^<]*)</dc:title>");
	private static final Pattern CREATOR = Pattern.compile("<dc:creator\\b[^>]*>([^<]*)</dc:creator>");
	private static final Pattern COVER = Pattern.compile("<meta\\b[^>]*\\bname\\s*=\\s*[\"']cover[\"'][^>]*\\bcontent\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final Pattern HEAD = Pattern.compile("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>|<!--.*?-->");
	private static final Pattern BLOCK = Pattern.compile("(?i)</?(p|div|br|h[1-6]|li|tr|blockquote|section|title)\\b[^>]*>");
	private static final Pattern HEADING = Pattern.compile("(?is)<(h[1-6])\\b[^>]*>(.*?)</\\1>");
	private static final Pattern XHTML_TITLE = Pattern.compile("(?is)<title\\b[^>]*>(.*?)</title>");
	private static final Pattern IMG = Pattern.compile("(?i)<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>");
	private static final Pattern HR = Pattern.compile("(?i)<hr\\b[^>]*>");
	private static final Pattern TAG = Pattern.compile("<(/?)([\\w:-]+)([^>]*?)(/?)>");
	private static final Pattern ITALIC = Pattern.compile("(?i)\\bstyle\\s*=\\s*[\"'][^\"']*font-style\\s*:\\s*(italic|oblique)");
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);");

	/** Stands for a picture in a chapter's text (see chapterImages). */
	public static final char IMAGE = '\uFFFC';
	/** Stands for a horizontal rule (hr) in a chapter's text. */
	public static final char RULE = '\uE000';
	/** STYLE + s stands where the text's style becomes s: italic 1 | bold 2 | heading level (1-6) << 2. */
	public static final char STYLE = '\uE100';
	/** Follows a list item's bullet: the space up to the item's text. */
	private static final char GAP = '\uE0FF';

	public final String title;
	public final String author;
	public final String coverPath;
	private final ArrayList<File> spine = new ArrayList<File>();
	/** The chapters' titles in the package's navigation, by the normalized path of their files. */
	private final HashMap<String, String> navTitles = new HashMap<String, String>();

	public EpubBook(String folder) throws IOException {
		Matcher root = ROOTFILE.matcher(read(new File(folder, "META-INF/container.xml")));
		if (!root.find()) {
			throw new IOException("container.xml names no package file");
		}
		// full-path is relative to the book's folder; manifest hrefs then resolve against the
		// package file's folder.
		File opf = new File(folder, root.group(1));
		String pkg = read(opf);
		HashMap<String, String> hrefs = new HashMap<String, String>();
		String nav = null;
		Matcher item = ITEM.matcher(pkg);
		while (item.find()) {
			HashMap<String, String> attrs = new HashMap<String, String>();
			Matcher attr = ATTR.matcher(item.group(1));
			while (attr.find()) {
				attrs.put(attr.group(1), attr.group(2));
			}
			// Items without an id are not in hrefs; a repeated id keeps the later href.
			if (attrs.containsKey("id") && attrs.containsKey("href")) {
				hrefs.put(attrs.get("id"), attrs.get("href"));
			}
			// Padding with spaces matches nav as a whole word of the space-separated properties; a
			// missing attribute gives "null" and never matches. The last nav item wins.
			if (attrs.containsKey("href") && (" " + attrs.get("properties") + " ").contains(" nav ")) {
				nav = attrs.get("href");
			}
		}
		Matcher ref = ITEMREF.matcher(pkg);
		while (ref.find()) {
			String href = hrefs.get(ref.group(1));
			// An itemref with an unknown idref is skipped; a repeated one gives the chapter twice.
			if (href != null) {
				spine.add(new File(opf.getParentFile(), path(href)));
			}
		}
		if (spine.isEmpty()) {
			throw new IOException("the package has no spine");
		}
		// EPUB 3's navigation document first, then EPUB 2's NCX (the spine's toc) for the chapters it leaves out
		if (nav != null) {
			readTitles(new File(opf.getParentFile(), path(nav)), NAV_TOC, NAV_LINK);
		}
		Matcher toc = SPINE_TOC.matcher(pkg);
		if (toc.find() && hrefs.containsKey(toc.group(1))) {
			readTitles(new File(opf.getParentFile(), path(hrefs.get(toc.group(1)))), NAV_MAP, NAV_POINT);
		}
		title = text(TITLE, pkg);
		author = text(CREATOR, pkg);
		String cover = text(COVER, pkg);
		// Null when there is no cover meta or its content is not a manifest id.
		coverPath = cover != null && hrefs.containsKey(cover) ? new File(opf.getParentFile(), hrefs.get(cover)).getPath() : null;
	}

	/** The labels of the links in a navigation file's table of contents, by the file each leads to; a file keeps its first. */
	private void readTitles(File file, Pattern contents, Pattern links) {
		try {
			Matcher part = contents.matcher(read(file));
			// Only the first table-of-contents section is read; without one, no titles are added.
			Matcher link = links.matcher(part.find() ? part.group(1) : "");
			while (link.find()) {
				String label = unescape(link.group("label").replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim();
				File target = new File(file.getParentFile(), path(unescape(link.group("href"))));
				if (!label.isEmpty()) {
					// Keys are normalized paths, so "text/../ch1.xhtml" and a spine entry for the
					// same file meet in chapterTitle.
					navTitles.putIfAbsent(target.toPath().normalize().toString(), label);
				}
			}
		} catch (IOException e) {
			// no navigation file: the chapters' own titles stand
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static String text(Pattern pattern, String source) {
		Matcher m = pattern.matcher(source);
		// Each pattern used here has one capture (the last group), the text wanted.
		return m.find() ? unescape(m.group(m.groupCount())).trim() : null;
	}

	public int chapterCount() {
		return spine.size();
	}

	/** A chapter's title in the package's navigation, else its first heading, else its title element, else its file name. */
	public String chapterTitle(int index) {
		String nav = navTitles.get(spine.get(index).toPath().normalize().toString());
		if (nav != null) {
			return nav;
		}
		try {
			String xhtml = read(spine.get(index));
			String title = text(HEADING, xhtml);
			// A heading that is empty once its markup is gone gives way to the title element.
			title = title == null || title.replaceAll("<[^>]*>", "").trim().isEmpty() ? text(XHTML_TITLE, xhtml) : title;
			if (title != null) {
				title = title.replaceAll("<[^>]*>", "").trim();
				if (!title.isEmpty()) {
					return title;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return spine.get(index).getName();
	}

	/** A chapter's text: its body without markup, one block element a line, a picture a line of IMAGE, a rule one of RULE. */
	public String chapterText(int index) throws IOException {
		// a line break in the source is white space like any other: lines come from the block elements
		String xhtml = IMG.matcher(HEAD.matcher(read(spine.get(index)).replaceAll("\\s+", " ")).replaceAll("")).replaceAll("\n" + IMAGE + "\n");
		xhtml = markStyles(HR.matcher(xhtml).replaceAll("\n" + RULE + "\n"));
		// Pictures, rules and style marks are placed before the tags are stripped, since each is
		// found by its tag.
		String text = BLOCK.matcher(xhtml).replaceAll("\n").replaceAll("<[^>]*>", "");
		return unescape(text).replaceAll("[ \\t\\x0B\\f]+", " ").replaceAll(" ?\\n ?", "\n")
				.replaceAll("(?m)^([\uE100-\uE11B]*) | ([\uE100-\uE11B]*)$", "$1$2").replaceAll(GAP + "\\s*", " ");
	}

	/**
	 * Puts a STYLE mark after each start tag and before each end tag where the style changes: i and
	 * em are italic, as is an element whose style attribute sets font-style italic; b and strong are
	 * bold; h1-h6 are headings. An item of a ul starts with a bullet, one of an ol with its number.
	 */
	private static String markStyles(String xhtml) {
		ArrayList<String> open = new ArrayList<String>();
		ArrayList<Integer> styles = new ArrayList<Integer>();
		ArrayList<Integer> items = new ArrayList<Integer>();
		int style = 0;
		StringBuffer out = new StringBuffer();
		Matcher tag = TAG.matcher(xhtml);
		while (tag.find()) {
			String name = tag.group(2).toLowerCase(Locale.ROOT);
			String after = "";
			// Only start tags that are not self-closing open an element.
			if (tag.group(1).isEmpty() && tag.group(4).isEmpty()) {
				int own = (name.equals("i") || name.equals("em") || ITALIC.matcher(tag.group(3)).find() ? 1 : 0)
						| (name.equals("b") || name.equals("strong") ? 2 : 0)
						| (name.matches("h[1-6]") ? (name.charAt(1) - '0') << 2 : 0);
				open.add(name);
				// A heading keeps only the enclosing italic and bold bits and drops any outer
				// heading level; other elements add to the style. A b inside h2 gives 8 | 2 = 10;
				// an h3 inside i gives 1 | 12 = 13.
				styles.add(own > 3 ? (style & 3) | own : style | own);
				items.add(0);
				// Items are counted in the innermost open ul or ol; the third li of an ol starts
				// with "3.".
				int list = Math.max(open.lastIndexOf("ul"), open.lastIndexOf("ol"));
				if (name.equals("li") && list >= 0) {
					items.set(list, items.get(list) + 1);
					after = (open.get(list).equals("ul") ? "\u2022" : items.get(list) + ".") + GAP;
				}
			} else if (tag.group(1).length() > 0 && open.lastIndexOf(name) >= 0) {
				int at = open.lastIndexOf(name);
				open.subList(at, open.size()).clear();
				styles.subList(at, styles.size()).clear();
				items.subList(at, items.size()).clear();
			}
			int now = styles.isEmpty() ? 0 : styles.get(styles.size() - 1);
			// A mark is written only where the style changes, so nested elements of the same style
			// add none.
			String mark = now == style ? "" : String.valueOf((char) (STYLE + now));
			style = now;
			// A start tag's mark goes after it and an end tag's before it, so the mark stays with
			// the element's text.
			String replacement = tag.group(1).isEmpty() ? tag.group() + mark + after : mark + tag.group();
			// Tag text can hold $ or \, which appendReplacement would otherwise read as group
			// references.
			tag.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		tag.appendTail(out);
		return out.toString();
	}

	/** The files of a chapter's pictures, its img src resolved against the chapter's folder, in the order of its IMAGE lines. */
	public ArrayList<File> chapterImages(int index) throws IOException {
		ArrayList<File> images = new ArrayList<File>();
		// The same HEAD and IMG matching as chapterText, so the files come in the order of the
		// IMAGE lines.
		Matcher img = IMG.matcher(HEAD.matcher(read(spine.get(index))).replaceAll(""));
		while (img.find()) {
			images.add(spine.get(index).getParentFile().toPath().resolve(path(unescape(img.group(1)))).normalize().toFile());
		}
		return images;
	}

	private static String unescape(String text) {
		Matcher m = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.startsWith("#x")) {
				// A number beyond 0x10FFFF or past the int range throws.
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			} else if (name.startsWith("#")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			} else {
				// nbsp becomes an ordinary space.
				value = name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">"
						: name.equals("quot") ? "\"" : name.equals("apos") ? "'" : " ";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** An href is a URL: its fragment is dropped and its %XX escapes decoded. */
	private static String path(String href) {
		int hash = href.indexOf('#');
		// "ch1.xhtml#sec2" gives "ch1.xhtml".
		return UrlDecoder.decodePercent(hash < 0 ? href : href.substring(0, hash));
	}
}
