/*
 * Parses an XML InputSource with a SAX parser from the default factory, with external general and
 * parameter entities turned off. The parser is wrapped in a ParserAdapter so that a ContentHandler
 * gets the events. setContentHandler must be called before parse; otherwise parse only prints a
 * message and reads nothing.
 */
package coma;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.ParserAdapter;

//-------------------------//
//   Class: XmlProcessor   //
//-------------------------//
public class XmlProcessor{
  
  //-- Fields --//
  private InputSource inputSrc;
  private ParserAdapter parserAdapter;
  private ContentHandler contentHandler;
  
  //-- Constructor --//
  XmlProcessor(InputSource inputSrc)throws Exception{
    SAXParserFactory spf = SAXParserFactory.newInstance();
    // do not resolve external entities
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser sp = spf.newSAXParser();
    // ParserAdapter turns the factory's SAX1 Parser into an XMLReader that reports to a
    // ContentHandler.
    this.parserAdapter = new ParserAdapter(sp.getParser());
    this.contentHandler = null;
    this.inputSrc = inputSrc;
  }
  
  //-- set ContentHandler --//
  public void setContentHandler(ContentHandler ch){
    this.parserAdapter.setContentHandler(ch);
    // Kept only so that parse can check that a handler has been set.
    this.contentHandler = ch;
  }
  
  //-- get ContentHandler --//
  public ContentHandler getContentHandler(){
    return this.parserAdapter.getContentHandler();
  }
  
  //-- Parse Method --//
  public void parse()throws Exception{
    // A null handler skips parsing entirely and throws nothing.
    if(this.contentHandler != null){
      this.parserAdapter.parse(this.inputSrc);
    }
    else{
      System.out.println("no content handler defined.");
    }
  }
}
