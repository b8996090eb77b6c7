package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

/**
 * Same behaviour as zzgw. Doubles and floats go through their raw bit patterns with the inherited
 * long and int accessors, and boolean access is sent to one of two zzgz helpers according to the
 * static flag zzgz.zza.
 */
final class zzgx extends zzgy{
    zzgx(Unsafe unsafe) { super(unsafe); }

    @Override
    public final double zza(Object paramObject, long paramLong) {
        // Exact inverse of zzd, so NaN payloads and negative zero survive a store and a load.
        return Double.longBitsToDouble(zzj(paramObject, paramLong));
    }

    @Override
    public final float zzb(Object paramObject, long paramLong) {
        return Float.intBitsToFloat(zzi(paramObject, paramLong));
    }

    @Override
    public final void zzc(Object paramObject, long paramLong, boolean paramBoolean) {
        if (zzgz.zza) {
            zzgz.access$8400(paramObject, paramLong, paramBoolean);
        } else {
            zzgz.access$8600(paramObject, paramLong, paramBoolean);
        }
    }

    @Override
    public final void zzd(Object paramObject, long paramLong, double paramDouble) {
        zzn(paramObject, paramLong, Double.doubleToLongBits(paramDouble));
    }

    @Override
    public final void zze(Object paramObject, long paramLong, float paramFloat) {
        zzm(paramObject, paramLong, Float.floatToIntBits(paramFloat));
    }

    @Override
    public final boolean zzf(Object paramObject, long paramLong) {
        // Follows the same zzgz.zza choice as zzc, so a boolean is read back the way it was
        // written.
        return zzgz.zza ? zzgz.access$9300(paramObject, paramLong) : zzgz.access$9600(paramObject, paramLong);
    }
}
