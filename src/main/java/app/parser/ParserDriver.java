/*
 * Supplies a ParserBase with its rule, action and symbol tables, each unpacked once when the class
 * loads and shared by every instance. Reduce actions go to an ActionHandler built in
 * createHandler. Token fetching, resets, warnings and errors are passed on to BubbleItem.
 */
package app.parser;

import java.util.Stack;
import parser.runtime.ParseResult;
import parser.runtime.ParserBase;
import parser.runtime.ParserConfig;

public class ParserDriver extends ParserBase {
    protected static final short[][] ruleTable = ParserBase.unpackTable(
	new String[]{""});

    protected static final short[][] actionTable = ParserBase.unpackTable(
	new String[]{""});

    protected static final short[][] symbolTable = ParserBase.unpackTable(
	new String[]{""});

    /**
     * Assigned only in createHandler, and dispatchAction dereferences it, so dispatching before
     * createHandler runs throws NullPointerException.
     */
    protected ActionHandler handler;

    @Override
    public short[][] getRuleTable() {
	return ruleTable;
    }

    @Override
    public ParseResult dispatchAction(int id, ParserBase base,
				      Stack stack, int ruleid) throws Exception {
	return handler.dispatchAction(id,base,stack,ruleid);
    }

    @Override
    public short[][] getActionTable() {
	return actionTable;
    }

    @Override
    protected void createHandler() {
	this.handler = new ActionHandler(this);
    }

    @Override
    public short[][] getSymbolTable() {
	return symbolTable;
    }


    @Override
    public ParseResult buildParser() throws Exception {
	// Despite the method name, this returns the next token rather than building anything.
	return BubbleItem.nextToken();
    }

    @Override
    public void resetState() throws Exception {
	BubbleItem.initialize();
    }




    public ParserDriver() {
	super();
    }

    public ParserDriver(ParserConfig config) {
	super(config);
    }

    @Override
    public void reportWarning(String message, Object position) {
	BubbleItem.reportMessage(message);
    }

    // Fatal: stops parsing, reports the message and terminates the process.
    @Override
    public void reportError(String message, Object position) {
	finishParsing();
	BubbleItem.reportMessage(message);
	System.err.println("");
	// Exit status 1 signals failure to the caller; the position argument is ignored here, as it is
	// in reportWarning.
	System.exit(1);
    }

    @Override
    public int getEndOfInput() {
	// Symbol 0 marks end of input. The error and recover states below also return 0, while parsing
	// begins in state 1.
	return 0;
    }

    @Override
    public int getStartState() {
	return 1;
    }

    @Override
    public int getErrorState() {
	return 0;
    }

    @Override
    public int getRecoverState() {
	return 0;
    }
}
