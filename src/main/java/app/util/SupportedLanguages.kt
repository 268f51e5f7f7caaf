/*
 * Holds comma-separated language code lists, each built once on first access: Latin-script codes,
 * non-Latin codes and a wider list of all codes.
 */
package app.util

object SupportedLanguages {

    /**
     * Each piece ends with a comma before the next, so splitting on commas gives bare codes.
     */
    @JvmStatic
    val latinLanguages by lazy {
        "af,ca,da,nl,en,fi,fr,de,hu,it,no,pl,pt," +
        "ro,es,sv,tr,sw,sq,hr,cs,et,tl,is,id," +
        "lv,lt,ms,sr,sk,sl,vi"
    }

    @JvmStatic
    val nonLatinLanguages by lazy {
        "ar,hy,be,bn,bg,zh,el,gu,iw,hi,ja,kn,km,ko,lo," +
        "mk,ml,mr,ne,fa,pa,ru,ta,te,th,uk,yi"
    }

    @JvmStatic
    val allLanguages by lazy { "en,hi,de,lo,ps,pt,lt,hr,lv,hu,hy,uk,yo,mg,ur,ig,mk,haw,ml,mn,af,mr,uz,id,ms,el,mt,eo,is,it,am,my,es,zh,he,et,eu,ar,vi,nb,ja,ne,az,fa,zu,ro,nl,be,fi,ru,bg,bn,fr,bs,fy,ka,si,sk,sl,ga,sn,so,gd,ca,sq,sr,kk,km,kn,sv,ko,sw,gl,ta,gu,ky,cs,xh,pa,te,tg,th,cy,lb,ha,pl,da,tr,co,ht,jv,rw,ku,la,mi,ny,or,sm,st,sd,su,tl,tt,tk,ug,yi,ceb,hmn,no" }

}
