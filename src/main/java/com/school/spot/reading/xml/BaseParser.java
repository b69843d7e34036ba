/*
 * Walks the direct children of one XML element in order and passes each element child to a
 * subclass's makeConfig, which turns it into a config object. The root comes either from a parsed
 * stream, whose top element must have the expected tag name, or from an element given directly.
 * currentNode holds the walk's position, and isEnd turns true once the children run out, so
 * callers loop on isEnd and nextConfig.
 */
package com.school.spot.reading.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class BaseParser {
	private InputStream inputStream = null;
    private String rootName = null;
    private Element rootElement = null;
    private Node currentNode = null;
    private boolean isEnd = false;
    
    /**
     * The stream is parsed during construction through init, and this class does not close it, so
     * the caller keeps ownership.
     */
    public BaseParser(InputStream inputStream, String rootName) {
        this.inputStream = inputStream;
        this.rootName = rootName;
        init();
    }
    public BaseParser(Element rootElement) {
        this.rootElement = rootElement;
        this.rootName = this.rootElement.getTagName();
        // The walk starts at the root itself, so nextConfig's first step goes to the first child.
        this.currentNode = this.rootElement;
        // With no children the walk is over before it begins.
        if (this.rootElement.getFirstChild() == null) {
            this.isEnd = true;
        }
    }
    /**
     * When currentNode still sits on the root, this steps to the first child; otherwise it steps
     * to the next sibling, skipping text and comment nodes. For example, with the children text,
     * comment and <book>, the loop continues twice and stops on <book>. currentNode moves before
     * makeConfig runs, so a call that throws still leaves the walk past that element. With no
     * sibling left, isEnd is set and the result is null.
     */
    public Object nextConfig() throws ParserException {
        do {
            this.currentNode = this.currentNode == this.rootElement
                    ? this.rootElement.getFirstChild() : this.currentNode.getNextSibling();

            if (this.currentNode == null) {
                break;
            }

            // skip text and comment nodes between elements
            if (this.currentNode != null
                    && (this.currentNode.getNodeType() == Node.TEXT_NODE
                    || this.currentNode.getNodeType() == Node.COMMENT_NODE)) {

                continue;
            }

            break;
        } while (true);

        if (this.currentNode == null) {
            this.isEnd = true;
            return null;
        } else {
            Element element = (Element) this.currentNode;
            return makeConfig(element);

        }

    }

    /**
     * Called once per element child in document order; a null result goes straight back to the
     * caller of nextConfig.
     */
    protected abstract Object makeConfig(Element element) throws ParserException;

    public boolean isEnd() {
        return isEnd;
    }

    protected void init() {
        
        DocumentBuilderFactory factory = 
        DocumentBuilderFactory.newInstance();
        try {
            // Both features are set on the factory before the builder below is created, so the
            // builder uses them.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // not every parser supports these features
        }
        
        Document document;
        try {
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	document = builder.parse(this.inputStream);
        	
        	this.rootElement = document.getDocumentElement();
        	// A top element with another name counts as empty: isEnd is set and currentNode stays
        	// null.
        	if (!this.rootElement.getTagName().equals(this.rootName)) {
                this.isEnd = true;
                return;
            }
            this.currentNode = this.rootElement;
            if (this.rootElement.getFirstChild() == null) {
                this.isEnd = true;
            }
		} catch (ParserConfigurationException e) {
			// Configuration, parse and read failures are wrapped in ParserException with their
			// cause and leave the constructor.
			e.printStackTrace();
			throw new ParserException("conf error", e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException("sax error", e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException("io error", e);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    protected String getRootAttribute(String attr) {
        return getAttribute(this.rootElement, attr);
    }
    /**
     * DOM getAttribute gives an empty string for a missing attribute; returning null here lets
     * callers tell absent from blank.
     */
    protected String getAttribute(Element element, String attr) {
        if (element.hasAttribute(attr)) {
            return element.getAttribute(attr);
        } else {
            return null;
        }
    }
    /**
     * getElementsByTagName searches all descendants in document order, not just direct children,
     * so the first match at any depth wins. getTextContent joins all text inside that match. A
     * null element or no match gives null.
     */
    protected String getChildNodeContent(Element e, String name) {
        if (e != null) {
            NodeList nodeList = e.getElementsByTagName(name);
            if (nodeList != null && nodeList.getLength() > 0) {
                return nodeList.item(0).getTextContent();
            }
        }
        return null;
    }
    /**
     * A missing attribute reads as 0, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected int getIntegerAttribute(Element e, String attr) {
        if (!e.hasAttribute(attr)) {
            return 0;
        } else {
            return Integer.parseInt(e.getAttribute(attr));
        }
    }
    
    /**
     * A root with no attributes gives null rather than an empty map.
     */
    public Map<String, String> getAttributes() {
    	NamedNodeMap nnm = rootElement.getAttributes();
    	if (nnm.getLength() == 0) {
			return null;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < nnm.getLength(); i++) {
				Node node = nnm.item(i);
				map.put(node.getNodeName(), node.getNodeValue());
				
			}
			return map;
		}
    	
    	
	}
    
}
