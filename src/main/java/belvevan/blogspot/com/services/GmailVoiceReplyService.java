package belvevan.blogspot.com.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.PreferenceObfuscator;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import unnamed.CallerPrefs;
import unnamed.ImapIntentService;
import unnamed.Logger;
import unnamed.StringUtils2;

/**
 * Sends a mail answered by voice back to its sender, as a reply to that message, from the Gmail
 * account it came to (the app password or OAuth2 token of the mail check). A start without an
 * answer, as the mail check's, has nothing to send.
 */
public class GmailVoiceReplyService extends ImapIntentService {

    private static final String EXTRA_PREFIX = "belvevan.blogspot.com.activities.VoiceReplyActivity.";
    static final String SMTP_HOST = "smtp.gmail.com";
    static final int SMTP_PORT = 465;

    public GmailVoiceReplyService() {
        super("GmailVoiceReplyService");
    }

    @Override
    public void handleIntentWork(Intent intent) {
        String to = intent.getStringExtra(EXTRA_PREFIX + "REPLY_TO");
        String text = intent.getStringExtra(EXTRA_PREFIX + "REPLY_MESSAGE");
        String account = intent.getStringExtra(EXTRA_PREFIX + "REPLY_MY_ADDR");
        if (StringUtils2.isBlank(to) || StringUtils2.isBlank(text) || StringUtils2.isBlank(account)) {
            return;
        }
        try {
            sendReply(getApplicationContext(), account.trim(), to.trim(),
                    intent.getStringExtra(EXTRA_PREFIX + "REPLY_SUBJECT"),
                    intent.getStringExtra(EXTRA_PREFIX + "REPLY_MSG_ID"), text);
        } catch (MessagingException e) {
            Logger.error("Voice reply to " + to + " not sent", e);
        }
    }

    static void sendReply(Context context, String account, String to, String subject, String messageId,
                          String text) throws MessagingException {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        PreferenceObfuscator secrets = CallerPrefs.createObfuscator(context, CallerPrefs.getFallbackSecret(context));
        boolean oauth = prefs.getBoolean("enabled-oauth-" + account, false);
        Properties props = new Properties(System.getProperties());
        props.put("mail.smtps.auth", "true");
        if (oauth) {
            props.put("mail.smtps.auth.mechanisms", "XOAUTH2");
        }
        Session session = Session.getInstance(props);
        MimeMessage reply = new MimeMessage(session);
        reply.setFrom(new InternetAddress(account));
        reply.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        String topic = subject == null ? "" : subject;
        reply.setSubject(topic.regionMatches(true, 0, "Re:", 0, 3) ? topic : "Re: " + topic);
        if (!StringUtils2.isBlank(messageId)) {
            reply.setHeader("In-Reply-To", messageId);
            reply.setHeader("References", messageId);
        }
        reply.setText(text);
        Transport transport = session.getTransport("smtps");
        try {
            transport.connect(SMTP_HOST, SMTP_PORT, account,
                    secrets.getString(oauth ? "oauth-" + account : account, ""));
            transport.sendMessage(reply, reply.getAllRecipients());
        } finally {
            transport.close();
        }
    }
}
