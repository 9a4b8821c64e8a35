/*
 * Connects an XPath lexer to the table-driven parser in ParserBase. The constructors pass a lexer
 * or a configuration to the base class, and the getters hand it the production, symbol and state
 * tables. Each reduction is passed to a ParseActions instance created in initializeActions. Syntax
 * errors are thrown as ParseException, carrying the lexer's position when that is available.
 */
package xpath.parser;

import app.delta.xpath.ParseException;
import app.delta.xpath.Token;
import app.delta.xpath.XPathContext;
import lib.runtime.ParseResult;
import lib.runtime.ParserBase;
import lib.runtime.ParserConfig;

import java.io.InputStream;
import java.io.Reader;
import java.util.Stack;

public class XPathParser extends ParserBase {
    protected static final short[][] productionTable=ParserBase.buildTable(
        new String[] {
            ""
        }
    );

    protected static final short[][] symbolNames=ParserBase.buildTable(
        new String[] {
            ""
        }
    );

    protected static final short[][] stateTable=ParserBase.buildTable(
        new String[] {
            ""
        }
    );

    protected ParseActions  actions;
     public java.util.Hashtable           symbolTable;
      TokenManager     tokenManager;
      Token            currentToken;
      XPathContext     context;
      public java.util.Hashtable           variables;

    public XPathParser() {}

    @Override
    public
    ParseResult performAction(int actionNumber, ParserBase context,
                                     Stack results, int position)
                               throws Exception {
        // Each numbered action is forwarded to ParseActions. The actions field is only set by
        // initializeActions, so that call must have run before any action arrives here.
        return actions.performAction(actionNumber,context,results,position);
    }

    @Override
    public
    short[][] getSymbolNames() {
        return symbolNames;
    }

    @Override
    public
    void throwSyntaxErrorAt(ParseResult badResult) throws ParseException {
        // The cast expects the context to be the XPathLexer passed to the base by the Reader or
        // InputStream constructor, so that the lexer's current position can be attached to the
        // error.
        XPathLexer lexer=(XPathLexer)getContext();
        throw new ParseException("XPath Syntax error: "+badResult,lexer.getPosition());
    }

    @Override
    protected
    void initializeActions() {
        actions=new ParseActions(this);
    }

    @Override
    public
    short[][] getProductionTable() {
        return productionTable;
    }

    @Override
    public
    short[][] getStateTable() {
        return stateTable;
    }

    public XPathParser(ParserConfig factory) {
        super(factory);
    }

    public static void main(String[] argv) {
        try {
            XPathParser parser=new XPathParser(System.in);
            // Parses standard input and drops the resulting value, so running this only shows
            // whether parsing throws.
            Object result=parser.parse().value;
        } catch (Exception exception) {
            System.out.println("caught: "+exception);
        }
    }

    public XPathParser(Reader reader) {
        super(new XPathLexer(reader));
        variables=null;
    }

    public XPathParser(InputStream istream) {
        super(new XPathLexer(istream));
    }

    @Override
    public void throwSyntaxError(String message,Object context)
                              throws ParseException {
        throw new ParseException("Syntax error during parsing: "+message);
    }

    @Override
    public int getDefaultState() {
        return 0;
    }

    @Override
    public void handleMessage(String msg,Object context) {
    }

    @Override
    public void onAction(ParseResult result) {
    }

    @Override
    public int getStartState() {
        // Start and final state are both 1, while 0 is returned as both the default and the error
        // state.
        return 1;
    }

    @Override
    public int getFinalState() {
        return 1;
    }

    @Override
    public int getErrorState() {
        return 0;
    }
}
