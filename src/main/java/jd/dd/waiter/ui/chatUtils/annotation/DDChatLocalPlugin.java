/*
 * Source-only integer codes naming five local chat plugin actions, numbered from one upward.
 */
package jd.dd.waiter.ui.chatUtils.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DDChatLocalPlugin {
    int GALLERY = 1;
    int CAMERA = 2;
    int INVITE = 3;
    int TRANSFER = 4;
    int TEL = 5;
}
