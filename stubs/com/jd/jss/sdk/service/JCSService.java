// Stand-in for the cloud file store SDK's service: upload an object, make its download link.
package com.jd.jss.sdk.service;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.service.model.StorageObject;

public interface JCSService {

    Object putObject(String bucketName, StorageObject object) throws ServiceException;

    /** The object's download URL; expires 0 is a link that does not expire. */
    String createOutLink(String bucketName, String objectKey, int expires);
}
