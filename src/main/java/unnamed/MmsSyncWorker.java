/*
 * Scans the inbox MMS rows newest first and hands each recent message's text to MMSReceiver
 * exactly once. Each row's PDU is loaded, the scan stops at the first message more than ten
 * minutes old, and the subject and text parts are joined into one string. The anonymous
 * MmsCacheBase writes a thread/message/address key to SimpleCacheProvider and broadcasts only when
 * that key is new. The whole scan runs while holding the shared MmsCacheBase.cacheLock, which the
 * finally block releases.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import belvevan.blogspot.com.db.SimpleCacheProvider;
import belvevan.blogspot.com.receivers.MMSReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MmsSyncWorker extends WakeLockThread {
    private Context context;
    
    public MmsSyncWorker(Context context, PowerManager.WakeLock wakeLock) {
        super("MmsHelperThread", wakeLock);
        this.context = context;
    }
    
    @Override
    public final void runTask() {
        // cacheMessage builds a key like "5/42/555" from thread, message id and address; it
        // inserts and broadcasts only when that key is absent, so a message seen on earlier scans
        // is not announced again. Any failure is logged and the message is dropped.
        MmsCacheBase cache = new MmsCacheBase(this.context) {
            @Override
            public final void cacheMessage(long threadId, long msgId, String addr, String body) {
                try {
                	String key = String.format("%s/%s/%s", threadId, msgId, addr);
                    ContentValues values = new ContentValues();
                    values.put("_acct", addr);
                    values.put("_type", 1);
                    values.put("_key", key);

                    // The values go through prepare before both the existence check and the
                    // insert, so both use the same prepared values.
                    SimpleCacheProvider.Cache.prepare(values);
                    if(! SimpleCacheProvider.Cache.exists(MmsSyncWorker.this.context, values))
                    {   MmsSyncWorker.this.context.getContentResolver().insert(SimpleCacheProvider.Cache.CONTENT_URI, values);
                        Intent i = new Intent(MmsSyncWorker.this.context, MMSReceiver.class);
                        i.putExtra("subject", body);
                        i.putExtra("number",addr);
                        MmsSyncWorker.this.context.sendBroadcast(i);
                    }
                }
                catch (Exception e) {
                    Logger.error("MMS: couldn't add to cache!", e);
                }
            }
            
            @Override
            public final void logError(String message, Throwable throwable) {
                Logger.error(message, throwable);
            }
            
            @Override
            public final void logInfo(String message) {
                Logger.info(message);
            }
        };
        // Cutoff is 600000 ms, ten minutes before now.
        Date stopTime = new Date(System.currentTimeMillis() - 600000L);
        // Taken before the query and released only in the finally block, whatever the outcome of
        // the scan.
        MmsCacheBase.cacheLock.lock();
        Cursor cursor = null;
        try {
	       cursor = cache.context.getContentResolver().query(MmsCacheBase.mmsUri, null, "msg_box=1", null, "date DESC");

	       while (cursor.moveToNext()) {
	           long msgId = Long.parseLong(MmsCacheBase.getColumnValue(cursor,"_id"));
	           long threadId = Long.parseLong(MmsCacheBase.getColumnValue(cursor, "thread_id"));
	           int read = Integer.parseInt(MmsCacheBase.getColumnValue(cursor, "read"));
	           PduLoader loader = new PduLoader(cache.context);
	           PduMessageInfo info = loader.load(Uri.withAppendedPath(MmsCacheBase.mmsUri, String.valueOf(msgId)));
	           // The date column is multiplied by 1000 to get milliseconds for Date.
	           long receivedDate = cursor.getLong(cursor.getColumnIndex("date")) * 1000;
	           Date received = new Date(receivedDate);
	           // Rows are sorted newest first, so the first one older than the cutoff means every
	           // remaining row is older too.
	           if(received.before(stopTime)) {
	               cache.logInfo("Received timestamp: " + received + " is before our stop time: " + stopTime);
	               break;
	           }
	           String phoneNumber = "";
	           // Only loaded messages of type RetrievedMessage are processed; any other result is
	           // skipped, as are messages whose type is 128.
	           if (info instanceof RetrievedMessage) {
	               RetrievedMessage sms = (RetrievedMessage)info;
	               String subject = (sms.getSubject()==null ? "" : sms.getSubject().getString());
	               if (info.getMessageType() == 128)
	                   continue;
	               
	                if (sms.getFrom() != null) {
	                    phoneNumber = sms.getFrom().getString();
	                    cache.logInfo("From: " + phoneNumber);
	                }
	               
	                PduBody pdu = sms.body;
	                String body = "";
	                List<String> mmsInfo = new ArrayList<String>();
	                if (pdu != null) {
	                    StringBuilder contentText = new StringBuilder();
	                    // Each part's content-type header is decoded as UTF-8; only text parts
	                    // with data are kept, each followed by a newline.
	                    for (int i=0; i< pdu.parts.size(); i++) {
	                        PduPart part = pdu.parts.get(i);
	                        byte []b = (byte []) part.headers.get(PduPart.CONTENT_TYPE);
	                        String type = new String(b, "utf-8");
	                        if (PartTypeChecker.isTextType(type) && part.getData() != null)
	                            contentText.append(new String(part.getData(), "utf-8")+"\n");
	                    }
	                    
	                    body = contentText.toString();   
	                }
	                
	                StringBuilder builder = new StringBuilder();
	                if (! MmsCacheBase.isEmpty(subject)) {
	                    builder.append(subject);
	                }

	                // The body is appended after a space unless it matches the subject ignoring
	                // case and surrounding whitespace, e.g. subject "Hi" with body "hi\n" yields
	                // just "Hi"; with an empty subject the text starts with a space.
	                if (! MmsCacheBase.isEmpty(body)) {
	                    boolean compare = body !=null ? subject.trim().equalsIgnoreCase(body.trim()) : false;
	                    if (!compare)
	                        builder.append(" " + body);
	                }

	                // A message is cached only when it has a sender and some text.
	                if ((! MmsCacheBase.isEmpty(phoneNumber)) && (! MmsCacheBase.isEmpty(builder.toString()))) {
	                    cache.logInfo(String.format("%s-%s", phoneNumber, mmsInfo));
	                    String addr = MmsCacheBase.formatAddress(phoneNumber);

	                    cache.cacheMessage(threadId, msgId, addr, builder.toString());
	                }
	            }  
	       }
        }
        catch (RuntimeException e) {
            // Any exception ends the scan; rows not yet reached are not processed in this run.
            cache.logError(e.getMessage(), e);
        } catch (Exception e2) {
            cache.logError(e2.getMessage(), e2);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            }
            catch (Exception ex) {
                // a failed close is ignored
            }

            // Released last, after the cursor is closed, so a failed close cannot leave the lock
            // held.
            MmsCacheBase.cacheLock.unlock();
        }
    }
}
