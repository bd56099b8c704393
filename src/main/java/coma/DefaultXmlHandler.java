/*
 * SAX handler base that collects element text and, when the configured closing element ends,
 * restores the content handler the processor had when this handler was created. Every other end
 * tag goes to closingElement, which does nothing here.
 */
package coma;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultXmlHandler extends DefaultHandler {
    private XmlProcessor xp;
    private String closingTag; // user defined closing tag
    private ContentHandler parentConHandler;
    /**
     * Text grows across characters calls until resetCharBuffer clears it, because SAX may deliver
     * one element's text in several chunks.
     */
    private String charBuffer = "";

    DefaultXmlHandler(XmlProcessor xp, String closingTag ){
        this.xp = xp;
        this.closingTag = closingTag;
        // Captures the handler that is active at construction, so build this before installing it
        // on the processor.
        parentConHandler = xp.getContentHandler();
    }

    public void startElement(String namespace, String localName, String qName, Attributes atts){

    }

    public final void endElement(String namespace, String localName, String qName){
        // on the closing tag, hand control back to the previous handler
        if(localName.equalsIgnoreCase(closingTag)){
            if(parentConHandler!=null){
                xp.setContentHandler(parentConHandler);
            }
        }else{
            // The closing tag itself never reaches closingElement.
            closingElement(namespace, localName, qName);
        }
    }
    public void closingElement(String namespace, String localName, String qName){

    }
    public void characters(char[] ch, int start, int length){
        // Copies only the given slice, e.g. start 2 and length 3 append ch[2] through ch[4].
        for(int i = start; i<start+length; i++){
            charBuffer += ch[i];
        }
    }
    public void resetCharBuffer(){
        charBuffer = "";
    }

    public String getCharBuffer(){
        return charBuffer;
    }

}
