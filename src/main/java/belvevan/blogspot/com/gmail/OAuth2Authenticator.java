package belvevan.blogspot.com.gmail;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Logs in to an IMAP server with an OAuth2 access token (SASL XOAUTH2, which JavaMail speaks
 * itself) through the "gimaps" store.
 */
public final class OAuth2Authenticator {

    private static Properties properties;

    private OAuth2Authenticator() {
    }

    /** Sets up the session properties that every OAuth2 login uses. */
    public static synchronized void initialize() {
        if (properties == null) {
            Properties props = new Properties(System.getProperties());
            props.put("mail.gimaps.auth.mechanisms", "XOAUTH2");
            props.put("mail.gimaps.sasl.enable", "true");
            props.put("mail.gimaps.sasl.mechanisms", "XOAUTH2");
            props.put("mail.gimaps.auth.login.disable", "true");
            props.put("mail.gimaps.auth.plain.disable", "true");
            properties = props;
        }
    }

    /** A store logged in to host:port as user with the OAuth2 token. */
    public static Store connectToImap(String host, int port, String user, String token)
            throws MessagingException {
        initialize();
        Session session = Session.getInstance(properties);
        Store store = session.getStore("gimaps");
        store.connect(host, port, user, token);
        return store;
    }
}
