/*
 * Implements the quick-reply parser with an XmlPullParser and an XmlSerializer. serialize writes a
 * groupList root with one FastReplyGroup element per group, each holding a message element per
 * entry with the code as an attribute and the text as its body. parse keeps the group and the
 * message currently being built in local variables and fills them while it walks the events. It
 * adds a group to the result when that group's end tag is seen, either in the nested message loop
 * or in the outer loop.
 */
package jd.dd.seller.util.jss.quickreply;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullQuickReplyParser implements IQuickReplyParser {


    @Override
	public List<FastReplyGroup> parse(InputStream is) throws Exception {
    	
        // Stays null until the start-document event; group and entity hold the element currently
        // being built between events.
        List<FastReplyGroup> groups = null;
        FastReplyGroup group = null;
        FastReplyGroup.Message entity = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
        
        
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    groups = new ArrayList<FastReplyGroup>();
                    break;
                case XmlPullParser.START_TAG:
                    // The group's message list is created at the start tag, so messages found
                    // before a group element would have nowhere to go.
                    if (parser.getName().equals("FastReplyGroup")) {
                        group = new FastReplyGroup();
                        group.messsages = new ArrayList<FastReplyGroup.Message>();
                        group.name = parser.getAttributeValue("", "name");
                    } else if (parser.getName().equals("message")) {
                        
                        // nextText leaves the parser on the message end tag, so the loop reads one
                        // message and then steps past that end tag. The loop ends on the next end
                        // tag, which may belong to another element.
                        while(XmlPullParser.END_TAG!=eventType){
                        	// Trace: for <FastReplyGroup name="A"><message
                        	// code="1">hi</message><message code="2">yo</message></FastReplyGroup>
                        	// this loop reads both messages and stops on the FastReplyGroup end
                        	// tag.
                        	switch (eventType) {
							case XmlPullParser.START_TAG:
	                            entity = new FastReplyGroup.Message();
	                            entity.code = parser.getAttributeValue("", "code");
	                            // nextText returns the element's text, and returns "" for an empty
	                            // message element.
	                            entity.message = parser.nextText();
	                            group.messsages.add(entity);
								break;
							default:
								break;
							}
                        	eventType = parser.next();
                        }
                        
                        // The inner loop always stops on an end tag. When it is the group's end
                        // tag, the group must be added here, because the outer loop's next() then
                        // moves past that tag.
                        if(XmlPullParser.END_TAG == eventType){
                        	if (parser.getName().equals("message")) {
                                group.messsages.add(entity);
                                entity = null;
                            }
                            if (parser.getName().equals("FastReplyGroup")) {
                                groups.add(group);
                                group = null;
                            }
                        }
                    }
                    break;
                // The outer loop handles end tags the inner loop never reached, such as an empty
                // <FastReplyGroup name="B"></FastReplyGroup>, which is added here with no
                // messages.
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("message")) {
                        // This fails if a message end tag appears outside any group, because group
                        // is then null.
                        group.messsages.add(entity);
                        entity = null;
                    }
                    if (parser.getName().equals("FastReplyGroup")) {
                        groups.add(group);
                        group = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // The root element's name is never checked; only FastReplyGroup and message elements are
        // read.
        return groups;
    }

    @Override
    public String serialize(List<FastReplyGroup> groups) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // Writes an XML declaration that gives UTF-8 and standalone="yes". The string itself is
        // not encoded; the caller chooses the bytes.
        serializer.startDocument("UTF-8",true);
        serializer.startTag("", "groupList");
        for (FastReplyGroup group : groups) {
            serializer.startTag("", "FastReplyGroup");
            serializer.attribute("", "name",group.name);
            for (FastReplyGroup.Message msg : group.messsages) {
                serializer.startTag("", "message");
                serializer.attribute("", "code",msg.code);
                // The serializer escapes characters such as < and & in the text, so parse reads
                // the original message back.
                serializer.text(msg.message);
                serializer.endTag("", "message");
            }
            serializer.endTag("", "FastReplyGroup");
        }
        serializer.endTag("", "groupList");
        serializer.endDocument();
        return writer.toString();
    }
}
