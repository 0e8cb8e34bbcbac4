/*
 * Asks the netCertService host named in AppConfig for a certificate. The cert string from the
 * mapped reply is kept in mResult.
 */
package jd.dd.seller.http.protocol;

import java.io.Serializable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JSONField;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TNetCert extends TBaseProtocol
{	
	public IepNetCertResult mResult;
	
	public TNetCert() {
		// URL, ptype, ctype and mFixUrl are all set in the constructor. This class adds no
		// subjoins of its own, so the request carries only what the inherited code adds.
		mUrl = String.format("http://%s/api?", AppConfig.getInst().netCertService);
		ptype = "iep_net_cert";
		ctype = "iep_net_cert";
		mFixUrl = true;
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException
	{
		mResult = JavaBeanFactory.parseJSON2Object(data, IepNetCertResult.class);
	}
	
	public static class IepNetCertResult implements Serializable {
		/**
		 * The JSON key cert is mapped onto this field by JavaBeanFactory.
		 */
		@JSONField(fieldName="cert")
		public String cert;
	}
}
