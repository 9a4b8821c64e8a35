package app.parser.runtime;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import java.util.Stack;

/**
 * Base of the table-driven XPath parser: java_cup's LR driver ({@link lr_parser}, from the
 * vtd-xml jar) with its hooks under the names that {@code app.xpath.XPathParser2} overrides.
 * The packed tables are CUP's production, action and reduce tables; the start production is
 * {@link #getStartState()}, the error symbol {@link #getFinalState()}, the start state
 * {@link #getErrorState()} and the end-of-input symbol {@link #getErrorCount()}.
 */
public abstract class ParserBase extends lr_parser {

    protected ParserBase() {
        // Without a scanner, one must be set before parsing.
        super();
    }

    protected ParserBase(Scanner scanner) {
        super(scanner);
    }

    /** Unpacks a table written by the CUP generator. */
    public static short[][] decodeTable(String[] packed) {
        // unpackFromStrings is lr_parser's own helper; this wrapper makes it callable from
        // anywhere.
        return unpackFromStrings(packed);
    }

    /** The scanner, as the semantic actions name it. */
    public Scanner getCharStream() {
        // The scanner lr_parser holds, whether given to the constructor or set later.
        return getScanner();
    }

    protected abstract void initEngine();

    public abstract Symbol parseNode(int action, ParserBase parser, Stack stack, int top) throws Exception;

    public abstract short[][] getRuleTable();

    public abstract short[][] getLexTable();

    public abstract short[][] getStateTable();

    public abstract int getStartState();

    public abstract int getFinalState();

    public abstract int getErrorState();

    public abstract int getErrorCount();

    /** Told of each syntax error before recovery is tried. */
    public abstract void onNodeParsed(Symbol token);

    /** Told of a non-fatal message. */
    public abstract void onMessage(String message, Object info);

    /** A fatal error: the parse cannot go on. */
    public abstract void reportParseError(String message, Object info) throws Exception;

    /** A syntax error that recovery could not repair. */
    public abstract void reportXPathError(Symbol token) throws Exception;

    @Override
    protected void init_actions() {
        // lr_parser calls this before running any action, so initEngine must prepare what
        // parseNode needs.
        initEngine();
    }

    @Override
    public Symbol do_action(int action, lr_parser parser, Stack stack, int top) throws Exception {
        // The parser argument is dropped in favour of this, so parseNode gets a ParserBase without
        // a cast.
        return parseNode(action, this, stack, top);
    }

    @Override
    public short[][] production_table() {
        return getRuleTable();
    }

    @Override
    public short[][] action_table() {
        return getLexTable();
    }

    @Override
    public short[][] reduce_table() {
        return getStateTable();
    }

    @Override
    public int start_production() {
        return getStartState();
    }

    @Override
    public int error_sym() {
        return getFinalState();
    }

    @Override
    public int start_state() {
        return getErrorState();
    }

    @Override
    public int EOF_sym() {
        return getErrorCount();
    }

    @Override
    public void syntax_error(Symbol token) {
        onNodeParsed(token);
    }

    @Override
    public void report_error(String message, Object info) {
        // Non-fatal only: nothing here stops the parse.
        onMessage(message, info);
    }

    @Override
    public void report_fatal_error(String message, Object info) throws Exception {
        // done_parsing comes first, so the parse loop stops even when reportParseError returns
        // without throwing.
        done_parsing();
        reportParseError(message, info);
    }

    @Override
    public void unrecovered_syntax_error(Symbol token) throws Exception {
        reportXPathError(token);
    }
}
