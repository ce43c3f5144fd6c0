/*
 * Parses XML bytes with DOM and either returns the raw Document or copies it into an XmlNode tree
 * held as the root. xmlFromData builds the parser, takes the document element and walks it
 * recursively. parserElement makes the root node with its attributes, and parserNode adds each DOM
 * child, text nodes included, under its parent. Parse failures are swallowed and give null. Two
 * helpers fetch the first matching element by tag and the value of a node's first child.
 */
package com.ixronia.Balloon.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocument
{
	private XmlNode root;
	public XmlDocument(XmlNode root)
	{
		this.root=root;
	}
	
	/**
	 * Non-validating, with comments dropped. External general and parameter entities are switched
	 * off where the parser supports it, and a parser lacking those features still yields a
	 * builder.
	 */
	public  static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setValidating(false);
		docBuilderFactory.setIgnoringComments(true);
		docBuilderFactory.setIgnoringElementContentWhitespace(true);
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		
		return docBuilderFactory.newDocumentBuilder();
	}

	public static XmlDocument xmlFromData(byte[] data){
		InputStream in = new ByteArrayInputStream(data);
		XmlDocument document=null;
		try
		{
			DocumentBuilder builder= getDocumentBuilder();
			
			org.w3c.dom.Document xml = builder.parse(in);
			
			Element root = xml.getDocumentElement();
			
			XmlNode newRoot = parserElement(root);
			
			document = new XmlDocument(newRoot);
		}
		catch (Exception e)
		{
			
		}
		return document;
	}

	/**
	 * The root gets no parent; attributes are copied in the order the DOM map lists them.
	 */
	private static XmlNode parserElement(Element element)
	{
		if(element!=null)
		{
			XmlNode node = new XmlNode();
			node.setParent(null);
			node.setName(element.getNodeName());
			
			NamedNodeMap attributes = element.getAttributes();
			if (attributes != null)
			{
				int k = 0;
				for (k = 0; k < attributes.getLength(); k++)
				{
					node.putAttribute(attributes.item(k).getNodeName() , attributes.item(k).getNodeValue());
				}
			}
			
			NodeList list = element.getChildNodes();
			
			int size = (list == null) ? 0 : list.getLength();
			int i=0;

			for (i = 0; i < size; i++)
			{
				parserNode(list.item(i), node);
			}
			
			return node;
		}
		
		return null;
	}
	
	private static void parserNode(Node srcNode , XmlNode parent)
	{
		XmlNode node = new XmlNode();
		
		// A node with children takes its node name; a leaf takes its value when it is non-empty,
		// else its name. Example: <a>hi</a> gives node "a" with one child named "hi", and an empty
		// <b/> gives a node named "b".
		if(srcNode.hasChildNodes()==true){
			node.setName(srcNode.getNodeName());
		}else{
			if(srcNode.getNodeValue()==null || srcNode.getNodeValue().length()==0){
				node.setName(srcNode.getNodeName());
			}else{
				node.setName(srcNode.getNodeValue());
			}
		}
		
		node.setParent(parent);
		node.setChildren(null);
		parent.addChild(node);
		
		// DOM returns null attributes for non-element nodes such as text, so those nodes get none.
		NamedNodeMap attributes=srcNode.getAttributes();
		
		if(attributes!=null)
		{
			int k=0;
			for(k=0;k<attributes.getLength();k++)
			{
				node.putAttribute(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
			}
		}
		
		if(srcNode.hasChildNodes()==true)
		{
		
			NodeList list = srcNode.getChildNodes();
			
			int size = (list == null) ? 0 : list.getLength();
			int i=0 ;
	
			for (i = 0; i < size; i++)
			{
				parserNode(list.item(i), node);
			}
		}
	}
	
	public static Document DocumentFromData(byte[] data){
		InputStream in = new ByteArrayInputStream(data);
		Document document=null;
		try
		{
			DocumentBuilder builder= getDocumentBuilder();
			
			document = builder.parse(in);

		}
		catch (Exception e)
		{
			
		}
		return document;
	}
	
	/**
	 * getElementsByTagName searches all descendants in document order, so this returns the first
	 * match at any depth, not only a direct child.
	 */
	public static Element xmlGetFirstChild(Element element,String strChildName)
	{
		NodeList nodes = element.getElementsByTagName(strChildName);
		if(nodes==null || nodes.getLength()==0)
			return null;
		
		return (Element)nodes.item(0);
	}
	
	/**
	 * For <a>hi</a> this gives "hi". When the first child is an element, its node value is null,
	 * so null is returned rather than "".
	 */
	public static String xmlGetTextContent(Node n) {
		if(n==null)
			return "";
		
		Node c = n.getFirstChild();
		return c == null ? "" : c.getNodeValue();
	}
	
	public XmlNode getRoot()
	{
		return this.root;
	}
	
	public void setRoot(XmlNode root)
	{
		this.root = root;
	}

	
}
