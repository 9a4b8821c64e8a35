package app.doc.shape;

import android.text.TextUtils;

import app.document.util.AndroidHost;
import app.office.run.FieldRun;
import app.office.run.RenderItem;
import app.text.style.PageFieldType;

import java.util.ArrayList;

/**
 * Tracks Word-style field runs (begin, separate, end markers and the plain runs between them)
 * while a paragraph is read, and replaces each completed field range with its rendered result.
 */
public class FieldProcessor
{
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_4_ALT = 4;
    public static final int FLAG_BIT_8 = 8;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_BEGIN = 1;
    public static final int TYPE_INSTRUCTION = 2;
    public static final int TYPE_SEPARATOR = 4;
    public static final int TYPE_FIELD_END = 8;
    public static final int TYPE_FLAG_16 = 16;
    public static final int TYPE_FLAG_32 = 32;

    public static final int TYPE_MAX = 10;

    /**
     * Masks are consumed from the last entry backwards by resolveFieldNesting, so the order here
     * is the expected kind order read from the end marker back to the begin marker.
     */
    private int[] levelMasks =
        new int[]
            {FLAG_BIT_1, FLAG_BIT_2, FLAG_BIT_4, FLAG_BIT_8};

    public int defaultLevel = 22;

    public String label = null;

    private String[] prefixes = new String[] { "eq" };

    private FieldRun currentField = null;

    private ArrayList<RenderItem> runs = new ArrayList<RenderItem>();

    /**
     * Maps the label run's instruction to a page field type; a null field or any other instruction
     * gives NONE.
     */
    private PageFieldType fieldKind(FieldRun field)
    {
        if (field == null) return PageFieldType.NONE;

        PageFieldType result = PageFieldType.NONE;

        String fldString = field.getInstruction().trim();

        // The field's name is the instruction's first word, in any case, with or without switches:
        // "PAGE \* MERGEFORMAT" is a PAGE field, "NUMPAGES \* MERGEFORMAT" a NUMPAGES one.
        String name = fldString.split("\\s+")[0];
        if (name.equalsIgnoreCase("PAGE"))
            return PageFieldType.PAGE;
        else if (name.equalsIgnoreCase("NUMPAGES"))
            return PageFieldType.NUMPAGES;

        return result;
    }

    public boolean hasOpenField()
    {
        return currentField != null;
    }

    public void setOpenField(
            FieldRun initialField)
    {
        currentField = initialField;
    }

    /**
     * Runs outside an open field are dropped here, so only field content is ever queued.
     */
    public void addRun(RenderItem run)
    {
        if (currentField == null) return;

        runs.add(run);
    }

    public boolean isOpenFieldBegin()
    {
        return currentField != null && currentField.getKind() == TYPE_BEGIN;
    }

    /**
     * Unlike addRun, field markers are queued even when no field is open.
     */
    public void addField(
            FieldRun run)
    {
        runs.add(run);
    }

    /**
     * Only an end of kind TYPE_FIELD_END closes a field; every other level returns false and leaves
     * the queue untouched.
     */
    public boolean processFieldEnd(
            int level, TextBlock parentShape, AndroidHost platform)
    {
        boolean result = false;

        switch (level)
        {
        case TYPE_FIELD_END:
            // Scans back from the newest queued run to the begin marker that pairs with the
            // current end marker and flags both.
            int beginIndex =
                    resolveFieldNesting(currentField, runs.size() - 1, TYPE_BEGIN);
            if (beginIndex == -1) return false;

            FieldRun prev = (FieldRun) runs.get(beginIndex);

            // The range is processed only when the begin run was paired (FLAG_BIT_1) and is the
            // outermost field (FLAG_BIT_4 not set); a nested begin is left for its parent's pass.
            if (FLAG_BIT_1 == (prev.flags & FLAG_BIT_1) &&
                FLAG_BIT_4_ALT != (prev.flags & FLAG_BIT_4))
            {
                result =
                        processRange(
                                beginIndex, runs.size() - 1, true, true,
                                parentShape, platform);
            }

            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Walks runs from startIndex to endIndex inclusive, hides or shows the plain runs, builds the
     * instruction text and hands the result to a FieldInstruction. With cleanup set, it also
     * removes the whole range from the queue and closes the open field.
     */
    private boolean processRange(
            final int startIndex, int endIndex,
            boolean resetFlag,
            boolean cleanup,
            TextBlock parent,
            AndroidHost platform)
    {
        if (startIndex == -1 || endIndex == -1) return false;

        FieldRun first = (FieldRun) runs.get(startIndex);
        FieldRun last = (FieldRun) runs.get(endIndex);

        // Results are shown only when the begin run was flagged sequential (FLAG_BIT_2) and the
        // caller allowed it.
        resetFlag = (FLAG_BIT_2 == (first.flags & FLAG_BIT_2)) & resetFlag;

        ArrayList<RenderItem> processed = new ArrayList<RenderItem>();

        int currIndex = startIndex + 1;

        // the next end field encountered, if any
        int nextEnd = -1;

        String instruction = "";
        int prevKind = TYPE_NONE;
        RenderItem drawItem = null;
        FieldRun fieldItem = null;

        FieldRun label = null;

        // whether the following plain runs belong to the shown result
        boolean inResult = false;

        while (currIndex <= endIndex)
        {
            RenderItem item = runs.get(currIndex);

            if (item instanceof FieldRun)
            {
                FieldRun f = (FieldRun) item;

                /* look for nested fields first
                 */
                if (f.getKind() == TYPE_BEGIN &&
                    FLAG_BIT_4_ALT == (f.flags & FLAG_BIT_4_ALT))
                {
                    nextEnd = findMatchingEnd(currIndex, endIndex);

                    // If the nested call fails, for example because no end marker was found and
                    // nextEnd is -1, the begin run is handled as an ordinary marker below.
                    if (processRange(currIndex, nextEnd, inResult, false, parent, platform))
                    {
                        currIndex = nextEnd + 1;
                        continue;
                    }
                }

                if (f.getKind() == TYPE_SEPARATOR)
                {
                    // After a separator, following plain runs count as result text only if a
                    // nested field was seen or the previous item was also a marker.
                    inResult = (nextEnd != -1 || prevKind != TYPE_NONE);
                }
                else if (f.getKind() == TYPE_INSTRUCTION)
                {
                    /* the first instruction run labels the field
                     */
                    if (label == null)
                    {
                        // An instruction starting with a registered prefix such as "eq" forces its
                        // result runs visible, overriding the sequential check.
                        if (isFieldPrefix(f.getInstruction()))
                        {
                            label = f;
                            inResult = true;
                            resetFlag = true;
                        }
                        else label = f;
                    }

                    processed.add(item);

                    // store the raw instruction value
                    instruction += f.getInstruction();
                }

                prevKind = f.getKind();
            }
            else
            {
                processed.add(item);
                // A plain run is visible only when both resetFlag and inResult hold; every plain
                // run is marked visible and clean and takes the last run's group id.
                item.hidden = !(resetFlag & inResult);
                item.alignment = fieldKind(label);
                item.visible = true;
                item.dirty = false;
                item.groupId = last.groupId;

                // Keeps the last visible run, which becomes the group head for the removed
                // markers.
                if (!item.hidden) drawItem = item;

                prevKind = TYPE_NONE;
            }

            currIndex++;
        }

        FieldInstruction fieldParser =
                FieldInstruction
                        .create(instruction, label);

        // No renderer is created for an unknown instruction, an empty instruction or a field with
        // no separator run, so the runs keep the visibility set above.
        if (fieldParser != null)
            fieldParser.render(platform, parent, processed);

        // on the outermost call, link the field runs and remove the range
        if (cleanup)
        {
            if (drawItem == null && label != null)
            {
                // no visible result run, fall back to the instruction run
                if (!label.hidden)
                    drawItem = label;
            }

            // transfer the group head to all the field runs we're to remove
            currIndex = startIndex + 1;
            // Group heads are set before the removal below, since the markers leave the queue
            // afterwards.
            while (drawItem != null && currIndex <= endIndex)
            {
                RenderItem item = runs.get(currIndex);
                if (item instanceof FieldRun)
                {
                    fieldItem = (FieldRun) item;
                    fieldItem.groupHead = drawItem;
                }

                currIndex++;
            }

            // delete the whole field range
            for (int i = 0; i <= endIndex - startIndex; i++)
                runs.remove(startIndex);

            currentField = null;
        }

        return true;
    }

    /**
     * Checks whether the given string begins with one of the registered field prefixes.
     */
    private boolean isFieldPrefix(String value)
    {
        // Matching ignores case and surrounding spaces; empty or null input never matches.
        if (TextUtils.isEmpty(value)) return false;

        value = value.trim();

        value = value.toLowerCase();

        boolean result = false;

        for (String p : prefixes)
        {
            if (value.startsWith(p)) result = true;
        }

        return result;
    }

    /**
     * Find the end marker that pairs with the begin marker at start, skipping nested fields
     */
    private int findMatchingEnd(int start, int end)
    {
        int depth = 0;

        while (start <= end)
        {
            RenderItem item = runs.get(start);
            if (item instanceof FieldRun)
            {
                int kind = ((FieldRun) item).getKind();
                if (kind == TYPE_BEGIN) depth++;
                else if (kind == TYPE_FIELD_END && --depth == 0) return start;
            }

            start++;
        }

        return -1;
    }

    /**
     * Find the begin marker that pairs with the end marker at start, skipping nested fields
     */
    private int findMatchingBegin(int start)
    {
        int depth = 0;

        while (start >= 0)
        {
            RenderItem item = runs.get(start);
            if (item instanceof FieldRun)
            {
                int kind = ((FieldRun) item).getKind();
                if (kind == TYPE_FIELD_END) depth++;
                else if (kind == TYPE_BEGIN && --depth == 0) return start;
            }

            start--;
        }

        return -1;
    }

    /**
     * Scans back from start for the field run of kind stopAt that belongs to the given
     * end marker, and flags both runs.
     */
    private int resolveFieldNesting(
            FieldRun marker, int start, int stopAt)
    {
        // The marker must be of the kind held in the last mask (8); any other marker returns -1
        // without scanning.
        int masksIndex = levelMasks.length - 1;
        int levelMask = levelMasks[masksIndex];

        if (!(marker.getKind() == levelMask)) return -1;

        FieldRun current = null;
        int prevLevel = TYPE_NONE;

        boolean sequentail = true;

        boolean hasLeadingRun = false, hasSeparator = false, hasEndField = false;

        while (start >= 0)
        {
            RenderItem item = runs.get(start);
            if (item instanceof FieldRun)
            {
                current = (FieldRun) item;

                /* end marker of an already flagged field: jump back to
                 * the begin marker that pairs with it
                 */
                if (current.getKind() == TYPE_FIELD_END && current.flags != 0)
                {
                    int prevIndex = findMatchingBegin(start);
                    // If no such run exists, start becomes -1 and the loop ends.
                    start = prevIndex;
                }
                else
                {
                    if (FLAG_BIT_4 == current.getKind()) hasEndField = true;
                    else if (FLAG_BIT_2 == current.getKind()) hasSeparator = true;

                    if (masksIndex >= 0)
                    {
                        // Each change of kind consumes the next mask; the sequence stays
                        // sequential only while every kind equals the mask in use.
                        if (prevLevel != current.getKind())
                        {
                            prevLevel = levelMasks[masksIndex];
                            masksIndex--;
                        }

                        sequentail =
                            (prevLevel == current.getKind()) &
                                sequentail;
                    }

                    if (current.getKind() == stopAt) break;
                }
            }
            else
            {
                hasLeadingRun = true;
            }

            start--;
        }

        // A scan that runs past the start returns -1 and sets no flags.
        if (start < 0)
            start = -1;

        if (start == -1 || current == null)
            return start;


        setFlag(current, true, FLAG_BIT_1);
        setFlag(marker, true, FLAG_BIT_1);

        // FLAG_BIT_4 is set only when the begin run is not at index 0.
        setFlag(current, start > 0, FLAG_BIT_4);

        // Bits 8, 16 and 32 record a missing end marker, no plain run and no separator in the
        // scanned range.
        setFlag(current, !hasEndField, FLAG_BIT_8);

        setFlag(current, !hasLeadingRun, FLAG_BIT_8 * 2);

        setFlag(current, !hasSeparator, FLAG_BIT_8 * 4);

        setFlag(current, sequentail, FLAG_BIT_2);
        setFlag(marker, sequentail, FLAG_BIT_2);

        return start;
    }

    /**
     * Only sets bits; a false condition never clears an existing flag.
     */
    private void setFlag(FieldRun target, boolean condition, int flag)
    {
        if (target == null) return;

        if (!condition) return;

        target.flags |= flag;
    }
}
