/*
 * Defines how a list of quick-reply groups is read from an XML stream and written back to an XML
 * string.
 */
package jd.dd.seller.util.jss.quickreply;

import java.io.InputStream;
import java.util.List;

public interface IQuickReplyParser {

	public List<FastReplyGroup> parse(InputStream is) throws Exception;
	
	public String serialize(List<FastReplyGroup> groups) throws Exception;
}
