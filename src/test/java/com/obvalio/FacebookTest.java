/*
 * Walks one ObvaLioFacebook, native handle 3, through upload, login, dialogs and logout, checking
 * the engine log after each step.
 */
package com.obvalio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FacebookTest extends Launched {
    @Test
    public void logsInSharesAndLogsOut() throws Exception {
        launch();
        ObvaLioFacebook facebook = m_Activity.kdCreateFacebook(3, "app");
        int[] photo = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF };
        // Before any login, the upload fails and ends with status 1.
        facebook.uploadPhotoAsync(photo, 2, 2, "before the login");
        assertLogEndsWith("kdFacebookEndUpload 3 1");

        facebook.loginAsync("{\"scope\":\"email,publish_stream\"}");
        assertLogEndsWith("kdFacebookEndLogin 3 0");
        // A second object, handle 4, sees the token that the login saved.
        assertNotNull(m_Activity.kdCreateFacebook(4, "app").getAccessToken());
        facebook.uploadPhotoAsync(photo, 2, 2, "after the login");
        assertLogEndsWith("kdFacebookEndUpload 3 0");

        facebook.dialogAsync("feed", "{\"message\":\"hi\"}");
        assertLogEndsWith("kdFacebookEndDialog 3 0");
        facebook.dialogAsync("feed", "not json");
        // Invalid JSON parameters end that dialog with 1, right after the earlier success line.
        assertLogEndsWith("kdFacebookEndDialog 3 0", "kdFacebookEndDialog 3 1");

        facebook.logoutAsync();
        assertLogEndsWith("kdFacebookEndLogout 3 0");
        // After logout, the saved session holds no token.
        assertNull(m_Activity.kdCreateFacebook(5, "app").getAccessToken());
    }
}
