package app.xpath;

import app.delta.XPathContext;
import app.delta.XPathException;
import app.delta.XPathVariables;
import app.parser.runtime.ParseResult;
import app.parser.runtime.ParserBase;
import app.parser.runtime.ParserConfig;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

public class XPathParser2 extends ParserBase {
  // Packed parser tables
  protected static final short[][] ruleTable = ParserBase.decodeTable(new String[]{
    ""
  });
  protected static final short[][] lexTable = ParserBase.decodeTable(new String[]{
    ""
  });
  protected static final short[][] stateTable = ParserBase.decodeTable(new String[]{
    ""
  });
  protected ActionTable engine;
  
public Hashtable symbolTable;

ParseContext parseContext;
XPathContext contextData;
public Hashtable cache;

XPathVariables variables;
  
  @Override
protected void initEngine() {
    engine = new ActionTable(this);
  }

  @Override
public ParseResult parseNode(int $position, ParserBase $parser,
    Stack $phpVarStack, int $nestedcount) throws Exception {
    return engine.parseNode( $position, $parser, $phpVarStack,
      $nestedcount);
  }

  @Override
  public short[][] getLexTable() { return lexTable; }
  @Override
  public short[][] getRuleTable() { return ruleTable; }
  @Override
  public short[][] getStateTable() { return stateTable; }

  @Override
  public int getStartState() { return 1; }
  @Override
  public int getFinalState() { return 1; }
  @Override
  public int getErrorState() { return 0; }
  @Override
  public void onNodeParsed(ParseResult $p) {}

  @Override
  public int getErrorCount() {
    return 0;
  }

  @Override
  public void onMessage(String $arg1, Object $curln) {}
  
  @Override
  public void reportParseError(String $msg, Object $curln)
    throws XPathException {
    throw new XPathException("Syntax error during parsing: " + $msg);
  }
  
  @Override
  public void reportXPathError(ParseResult result) throws XPathException {
    XPathCharStream p = (XPathCharStream) getScanner();
    String msg = "XPath Syntax error: " +result;
    throw new XPathException(msg, p.getPosition());
  }
  
  public XPathParser2() {
  }
  
  // Parses standard input; the result is discarded
  public static void main(String[] argv) {
    try {
      XPathParser2 parser = new XPathParser2(System.in);
      Object ast = parser.parse().value;
    } catch (Exception x) {
      System.out.println("caught: " + x);
    }
  }
  
  public XPathParser2(Reader r) {
    super(new XPathCharStream(r));
    cache = null;
  }
  
  public XPathParser2(InputStream is) {
    super(new XPathCharStream(is));
  }
  
  public XPathParser2(ParserConfig config) {
    super(config);
  }
}
