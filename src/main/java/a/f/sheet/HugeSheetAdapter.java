/*
 * Loads a very large worksheet piece by piece instead of parsing it whole. A SheetSplitter cuts
 * the sheet stream into chunks of at most MAX_BLOCK_BYTES; its callbacks parse the header, record
 * row ids, parse each chunk with the header bytes in front, and at the end recalculate, apply
 * hyperlinks, redraw and mark the sheet ready. onParse drives this on SHEET_DATA and falls back to
 * the normal SheetAdapter path when loading fails, while BLOCK and cleanup events grow or recycle
 * row blocks. save rebuilds the file from the original head, the modified rows and the original
 * tail.
 */
package a.f.sheet;

import android.os.Bundle;

import com.ximpleware.ParseException;
import com.ximpleware.VTDNav;
import com.ximpleware.VTDException;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.ModifyException;
import app.document.util.DocError;
import app.document.util.DocException;
import app.document.log.Log2;
import app.sheet.cell.CellListener;
import app.sheet.core.event.ParseEvent;
import app.sheet.core.SheetSplitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class HugeSheetAdapter extends SheetAdapter {

    private static final String TAG = "HugeSheetAdapter";

    /**
     * Created on the first parse and kept, since save in huge mode uses it to copy the sheet head
     * and tail.
     */
    SheetSplitter blockParser = null;

    /**
     * Set when a header pass reports a change and checked at the end to decide on a redraw;
     * cleared when the first block is shown early.
     */
    boolean updatePending = true;

    private HashMap<Integer, ArrayList<SheetCallback>> listenersByRow;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the chunk limit passed to the splitter.
     */
    public static final int MAX_BLOCK_BYTES = 5 * 1024 * 1024;

    HugeSheetAdapter(SheetContext context, int i, String sheetName, String sheetFileName) {
        super(context, i, sheetName, sheetFileName);
        mode = AdapterState.SheetMode.HUGE;
    }

    private void parseSheetData() {
        Log2.debug(TAG, "handleSheetParse ...");
        prepareParse();
        if (blockParser == null) {
            blockParser = new SheetSplitter();
            blockParser.reset(openSheetStream(), MAX_BLOCK_BYTES);
        }
        try {
            blockParser.splitSheet(sheetContext, new SheetSplitter.SplitCallback() {

                @Override
                public void onChunk(int headLen, int subId, byte[] buf) throws IOException {
                    Log2.debug(TAG, "handleSheetParse ...onSheetDataPost:" + subId);
                    // Each chunk starts after the sheet header, so the first headLen bytes are
                    // reread from a fresh stream and put in front of the chunk before row parsing.
                    InputStream is = openSheetStream();

                    try {
                        final byte[] head = new byte[headLen];
                        SheetSplitter.readFully(is, head, 0, headLen);
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        buffer.write(head);
                        buffer.write(buf);
                        buf = buffer.toByteArray();
                        if (parseRowData(buf)) {
                            // Header settings are applied again only when parseRowData returns
                            // true.
                            if (applyHeader(sheetHead, sheetHeadHandler)) {
                                updatePending = true;
                            }
                        }
                        // Records subId - 1 as the last pending row whether or not row parsing
                        // returned true.
                        rowBlocks.setLastPendingRow(subId - 1);
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSheetDataStart(int headLen) throws IOException, ParseException, DocException {
                    InputStream dis = openSheetStream();
                    try {
                        Log2.debug(TAG, "handleSheetParse ...onSheetDataPre:" + headLen);
                        // Twelve extra bytes, the length of "</worksheet>", hold the closing tag
                        // so the header alone parses as a complete document.
                        byte[] headBytes = new byte[headLen+12];
                        SheetSplitter.readFully(dis, headBytes, 0, headBytes.length-12);
                        System.arraycopy("</worksheet>".getBytes(), 0, headBytes, headLen, 12);
                        VTDGen parser = new VTDGen();
                        parser.setDoc(headBytes);
                        sheetContext.checkState(); parser.parse(true);
                        VTDNav wbHead = parser.getNav();
                        AutoPilot handler = new AutoPilot(wbHead);
                        updatePending = applyHeader(wbHead, handler);
                    } finally {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRowStart(int rid) throws DocException {
                    ensureActive();
                    Log2.debug(TAG, "handleSheetParse ...onRowBlockBegin:" + rid);
                    // Every row id is queued; once two ids are queued and no block exists yet, the
                    // first block is built and the sheet marked ready and redrawn before the rest
                    // is parsed.
                    rowBlocks.addPendingRow(rid);
                    //如果只有2行，则立刻刷新.
                    if (rowBlocks.pendingRowIds.size() == 2 && rowBlocks.getRowBlockCount() == 0) {
                        updatePending = false;
                        rowBlocks.appendRowBlock();
                        setState(AdapterState.SheetState.READY);
                        sheetContext.requestRedraw(HugeSheetAdapter.this);
                        Log2.debug(TAG, "handleSheetParse ...onRowBlockBegin updateDraw:" + rid);
                    }
                }

                @Override
                public void onSheetDataEnd() throws DocException {
                    Log2.debug(TAG, " onSpliteDone updateCommonFlag:" + updatePending);
                    // Appends the final row block before recalculation.
                    rowBlocks.appendRowBlock();
                    LoadMode lm = getLoadMode();
                    boolean updateDraw = false;
                    // In NORMAL load mode recalculate(true) runs inline; an
                    // IllegalThreadStateException switches to the HUGE path below, which calls
                    // recalculate(false) and always redraws. Other exceptions are only logged.
                    if (lm == LoadMode.NORMAL) {
                        try {
                            updateDraw = recalculate(true);
                        } catch (IllegalThreadStateException e2) {
                            lm = LoadMode.HUGE;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (HugeSheetAdapter.this.hyperlinks != null) {
                        prepareHyperlinks();
                        rowBlocks.applyHyperlinks(hyperlinks);
                        refreshHyperlinks();
                    }
                    boolean hasHyperlink = hasHyperlinks();
                    // Redraws when recalculation reported a change, the sheet has hyperlinks, or
                    // the header flag is still set.
                    if (updateDraw || hasHyperlink || updatePending) {
                        Log2.debug(TAG, " onSpliteDone updateDraw ...");
                        sheetContext.requestRedraw(HugeSheetAdapter.this);
                    }
                    if (lm == LoadMode.HUGE) {
                        try {
                            recalculate(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sheetContext.requestRedraw(HugeSheetAdapter.this);

                    }
                    setState(AdapterState.SheetState.READY);
                }

                @Override
                public void onError(Throwable e) {
                    // A splitter error marks the sheet FAILED, which makes onParse retry in normal
                    // mode.
                    setState(AdapterState.SheetState.FAILED);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            setState(AdapterState.SheetState.FAILED);
        } catch (DocException e) {
            e.printStackTrace();
            setState(AdapterState.SheetState.FAILED);
        } catch (Throwable e) {
            e.printStackTrace();

            setState(AdapterState.SheetState.FAILED);

        }
        // A parse that never changed the state counts as ready; only a READY sheet reports itself
        // loaded, so a FAILED one leaves the error report to onParse.
        if (getState() == AdapterState.SheetState.INIT) {
            setState(AdapterState.SheetState.READY);
        }
        if (getState() == AdapterState.SheetState.READY) {
            sheetContext.onSheetLoaded(this);
        }
    }

    /**
     * Fires every callback registered for a row the new block covers. Callbacks stay registered,
     * so they fire again for any later block covering the same row.
     */
    private void notifyRowListeners(RowBlock rows) {
        if (listenersByRow == null || listenersByRow.isEmpty()) {
            return;
        }
        for(Integer row : listenersByRow.keySet()) {
            if(!rows.coversRowId(row)) {
                continue;
            }
            ArrayList<SheetCallback> cbs = listenersByRow.get(row);
            for (SheetCallback cb : cbs) {
                cb.onSheet(this);
            }
        }
    }

    @Override
    public void addRowListener(int rowId, SheetCallback cb) {
        if (listenersByRow == null) {
            listenersByRow = new HashMap<>();
        }
        ArrayList<SheetCallback> list = listenersByRow.get(rowId);
        if (list == null) {
            list = new ArrayList<>();
            listenersByRow.put(rowId, list);
        }
        list.add(cb);

    }

    @Override
    public void onParse(ParseEvent eventType, Bundle params) throws DocException {
        try {
            Log2.debug(TAG, "onParse ... type:" + eventType);
            // Normal mode delegates every event to the superclass.
            if (mode == AdapterState.SheetMode.NORMAL) {
                super.onParse(eventType, params);
            } else if (eventType == ParseEvent.SHEET_DATA) {

                parseSheetData();
                //Fallback to normal mode
                if (getState() == AdapterState.SheetState.FAILED) {
                    // The huge-mode state is discarded before the superclass reparses the sheet;
                    // an error is reported only if that second attempt also fails.
                    mode = AdapterState.SheetMode.NORMAL;
                    rowBlocks.pendingRowIds.clear();
                    rowBlocks.clearRowBlocks();
                    super.onParse(eventType, params);
                }
                if (getState() == AdapterState.SheetState.FAILED) {
                    sheetContext.reportSheetError(this, DocError.PARSE_FAILED);
                    sheetContext.onLoadFailed();
                }

            } else if (eventType == ParseEvent.BLOCK) {
                ensureActive();
                // appendRowBlock may return null, in which case no listeners are notified.
                RowBlock rows = rowBlocks.appendRowBlock();
                if (rows != null) {
                    notifyRowListeners(rows);
                }
            } else if (eventType == ParseEvent.CLEANUP_EXPIRED_BLOCK) {
                ensureActive();
                // Blocks outside the current viewport rows are recycled.
                rowBlocks.recycleBlocks(viewport.firstRow, viewport.lastRow);
            } else if (eventType == ParseEvent.CLEANUP_SHEET) {

            }
        } catch (Exception e) {
            // Exceptions from every branch are logged here and not passed to the caller.
            e.printStackTrace();
        }
    }

    @Override
    public boolean save(OutputStream buf, CellListener cl) throws IOException, ModifyException, XPathParseException, XPathEvalException, NavException, VTDException {
        // Normal mode saves through the superclass.
        if (mode == AdapterState.SheetMode.NORMAL) {
            return super.save(buf, cl);
        }
        try {
            // The lock is held while head, modified rows and tail are written, in that order.
            lock.lock();

            InputStream is = openSheetStream();
            if (is != null) {
                blockParser.writeSheetHead(is, buf);
                is.close();
                is = null;
            }
            rowBlocks.flushModifications(buf, cl);
            is = openSheetStream();
            if (is != null) {
                blockParser.writeSheetTail(is, buf);
                is.close();
                is = null;
            }
        } catch (Exception e) {
            // Any failure is reported as SAVE_FAILED and returns false after the lock is released.
            e.printStackTrace();
            sheetContext.reportError(DocError.SAVE_FAILED, "Exception:" + e.getMessage());
            return false;
        } finally {
            lock.unlock();
        }
        return true;
    }

}
