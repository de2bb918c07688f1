package unnamed;

import com.google.android.gms.analytics.zzg;
import com.google.android.gms.analytics.zzk;
import com.google.android.gms.analytics.zzn;

import java.util.Iterator;
import java.util.List;

public final class HitDispatchTask implements Runnable
{
	private final zzk dispatcher;
	private final zzg hit;

	public HitDispatchTask(zzk dispatcher, zzg hit)
	{
		this.dispatcher = dispatcher;
		this.hit = hit;
	}
	
	/**
	 * hit.zzv().zza(hit) runs first, then every listener in list order; zzk.zza(dispatcher, hit)
	 * runs only after the last listener returns.
	 */
	@Override
	public final void run()
	{
		hit.zzv().zza(hit);
		Iterator<zzn> listeners = ((List<zzn>) zzk.zza(dispatcher)).iterator();
		do
		{
			if (!listeners.hasNext())
			{
				zzk.zza(dispatcher, hit);
				return;
			}
			zzn listener = listeners.next();
			listener.zza(hit);
		}
		while (true);
	}
}
