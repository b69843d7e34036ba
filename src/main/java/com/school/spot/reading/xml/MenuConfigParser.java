/*
 * Turns a book element into a BookInfo tree of units, pages and buttons by reading the text of
 * named descendant elements. makeConfig hands only book elements to makeChildNode, which reads the
 * book's fields and then picks a unit reader by book_type. Each reader fills BookUnitInfo objects
 * and calls getPageInfos, which calls getBtnInfos for each page. Image names get an image/ prefix
 * and sound names a voice/ prefix.
 */
package com.school.spot.reading.xml;

import com.school.spot.reading.bean.book.BookBtnInfo;
import com.school.spot.reading.bean.book.BookInfo;
import com.school.spot.reading.bean.book.BookPageInfo;
import com.school.spot.reading.bean.book.BookUnitInfo;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuConfigParser extends BaseParser {

	public MenuConfigParser(InputStream inputStream) {
		super(inputStream, "root");
	}

	/**
	 * 处理  book节点
	 */
	@Override
	protected Object makeConfig(Element element) throws ParserException {
		// Elements other than book give null, and MenuLoader goes on to the next element.
		String nodename = element.getNodeName();
		if (nodename.equals("book")) {
			return makeChildNode(element);
		}
		return null;
	}
	
	/**
	 * Each field comes from the first descendant with that name, wherever it sits under the book.
	 * A book_type other than chinese, english, math or other leaves units unassigned here. One
	 * type can match only one test, so the separate check for other acts like another else-if.
	 */
	private Object makeChildNode(Element child) {
		BookInfo base = new BookInfo();
		
		base.book_type	= getChildNodeContent(child, "book_type");
		base.book_name	= getChildNodeContent(child, "book_name");
		base.book_pub	= getChildNodeContent(child, "book_pub");
		base.book_ver	= getChildNodeContent(child, "book_ver");
		base.book_size	= getChildNodeContent(child, "book_size");
		// String concatenation turns a missing book_cover into the text image/null rather than
		// null.
		base.book_cover	= "image/"+getChildNodeContent(child, "book_cover");
		
		if("chinese".equals(base.book_type)){
			base.units = getChiness(child);
		} else if ("english".equals(base.book_type)) {
			base.units = getEnglish(child);
		} else if ("math".equals(base.book_type)) {
			base.units = getMath(child);
		} 
		if ("other".equals(base.book_type)) {
			base.units = getOther(child);
		}
		
		return base;
	}
	
	/**
	 * Reads every unit under the book in document order, with the same title, explain and key
	 * fields that getMath reads.
	 */
	private ArrayList<BookUnitInfo> getOther(Element child) {
		NodeList nodeList = child.getElementsByTagName("unit");
		if (nodeList != null) {
			ArrayList<BookUnitInfo> units = new ArrayList<BookUnitInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookUnitInfo info = new BookUnitInfo();
					
					info.unit_title	= getChildNodeContent(e, "unit_title");
					info.unit_explain=getChildNodeContent(e,"unit_explain");
					info.unit_key=getChildNodeContent(e,"unit_key");
					
					info.pages = getPageInfos(e);
					units.add(info);
				}
			}
			return units;
		}
		return null;
	}

	private ArrayList<BookUnitInfo> getMath(Element child) {
		NodeList nodeList = child.getElementsByTagName("unit");
		if (nodeList != null) {
			ArrayList<BookUnitInfo> units = new ArrayList<BookUnitInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookUnitInfo info = new BookUnitInfo();
					
					info.unit_title	= getChildNodeContent(e, "unit_title");
					info.unit_explain=getChildNodeContent(e,"unit_explain");
					info.unit_key=getChildNodeContent(e,"unit_key");
					
					
					info.pages = getPageInfos(e);
					units.add(info);
				}
			}
			return units;
		}
		return null;
	}

	/**
	 * Chinese books list lesson elements. Their lesson_ fields are copied into the unit fields,
	 * along with expression and word fields that the other readers leave unset.
	 */
	private ArrayList<BookUnitInfo> getChiness(Element child) {
		NodeList nodeList = child.getElementsByTagName("lesson");
		if (nodeList != null) {
			ArrayList<BookUnitInfo> units = new ArrayList<BookUnitInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookUnitInfo info = new BookUnitInfo();
					
					info.unit_title	= getChildNodeContent(e, "lesson_title");
					info.unit_explain=getChildNodeContent(e,"lesson_explain");
					info.unit_key=getChildNodeContent(e,"lesson_key");
					info.unit_expression = getChildNodeContent(e, "lesson_expression");
					info.unit_word = getChildNodeContent(e, "lesson_word");

					info.pages = getPageInfos(e);
					units.add(info);
				}
			}
			return units;
		}
		return null;
	}
	/**
	 * English units also carry grammar, two voice names, words and a unit number.
	 */
	private ArrayList<BookUnitInfo> getEnglish(Element child) {
		NodeList nodeList = child.getElementsByTagName("unit");
		if (nodeList != null) {
			ArrayList<BookUnitInfo> units = new ArrayList<BookUnitInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookUnitInfo info = new BookUnitInfo();
					
					info.unit_title	= getChildNodeContent(e, "unit_title");
					info.unit_explain=getChildNodeContent(e,"unit_explain");
					info.unit_grammar=getChildNodeContent(e,"unit_grammar");
					info.unit_exvoice=getChildNodeContent(e,"unit_exvoice");
					info.unit_grvoice=getChildNodeContent(e,"unit_grvoice");
					info.unit_word  =  getChildNodeContent(e, "unit_word");
					// A missing or non-numeric unit_num makes Integer.valueOf throw
					// NumberFormatException. The exception is printed, and unit_num keeps the
					// value BookUnitInfo starts with.
					try {
						info.unit_num = Integer.valueOf(getChildNodeContent(e, "unit_num"));
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					
					info.pages = getPageInfos(e);
					units.add(info);
				}
			}
			return units;
		}
		return null;
	}
	
	/**
	 * The search covers all descendants, so every page anywhere inside this unit is collected in
	 * document order, each with its own button list.
	 */
	private ArrayList<BookPageInfo> getPageInfos(Element child) {
		NodeList nodeList = child.getElementsByTagName("page");
		if (nodeList != null) {
			ArrayList<BookPageInfo> pages = new ArrayList<BookPageInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookPageInfo info = new BookPageInfo();
					
					info.page_num	= getChildNodeContent(e, "page_num");
					info.page_image	= "image/"+getChildNodeContent(e, "page_image");

					info.buttons = getBtnInfos(e);
					pages.add(info);
				}
			}
			return pages;
		}
		return null;
	}
	
	/**
	 * Collects every btn under the page. Location and both words are kept as read. The three sound
	 * names get the voice/ prefix, so a missing one becomes voice/null.
	 */
	private ArrayList<BookBtnInfo> getBtnInfos(Element child) {
		NodeList nodeList = child.getElementsByTagName("btn");
		if (nodeList != null) {
			ArrayList<BookBtnInfo> btnInfos = new ArrayList<BookBtnInfo>(nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element e = (Element) nodeList.item(i);
				if (e != null) {
					BookBtnInfo info = new BookBtnInfo();
					
					info.location	= getChildNodeContent(e, "location");
					info.voice		= "voice/"+getChildNodeContent(e, "voice");
					info.enword		= getChildNodeContent(e, "enword");
					info.cnword		= getChildNodeContent(e, "cnword");
					info.envoice	= "voice/"+getChildNodeContent(e, "envoice");
					info.cnvoice	= "voice/"+getChildNodeContent(e, "cnvoice");
					
					btnInfos.add(info);
				}
			}
			return btnInfos;
		}
		return null;
	}

	
	
}
