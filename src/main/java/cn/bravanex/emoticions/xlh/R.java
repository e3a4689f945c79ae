package cn.bravanex.emoticions.xlh;

public final class R {
    public static final class mipmap {
        public static final int lxh_beicui=0x7f0d0117;
        public static final int lxh_beidian=0x7f0d0118;
        public static final int lxh_bengkui=0x7f0d0119;
        public static final int lxh_biefanwo=0x7f0d011a;
        public static final int lxh_buhaoyisi=0x7f0d011b;
        public static final int lxh_buxiangshangban=0x7f0d011c;
        public static final int lxh_deyidexiao=0x7f0d011d;
        public static final int lxh_geijin=0x7f0d011e;
        public static final int lxh_haoaio=0x7f0d011f;
        public static final int lxh_haobang=0x7f0d0120;
        public static final int lxh_haojiong=0x7f0d0121;
        public static final int lxh_haoxihuan=0x7f0d0122;
        public static final int lxh_holdzhu=0x7f0d0123;
        public static final int lxh_jiekexun=0x7f0d0124;
        public static final int lxh_jiujie=0x7f0d0125;
        public static final int lxh_juhan=0x7f0d0126;
        public static final int lxh_koubishi=0x7f0d0127;
        public static final int lxh_kunsile=0x7f0d0128;
        public static final int lxh_leifeng=0x7f0d0129;
        public static final int lxh_leiliumanmian=0x7f0d012a;
        public static final int lxh_meigui=0x7f0d012b;
        public static final int lxh_oye=0x7f0d012c;
        public static final int lxh_pili=0x7f0d012d;
        public static final int lxh_qiaoqiao=0x7f0d012e;
        public static final int lxh_qiubite=0x7f0d012f;
        public static final int lxh_qiuguanzhu=0x7f0d0130;
        public static final int lxh_quntiweiguan=0x7f0d0131;
        public static final int lxh_shuaishuaishou=0x7f0d0132;
        public static final int lxh_toule=0x7f0d0133;
        public static final int lxh_tuijian=0x7f0d0134;
        public static final int lxh_xianghumobai=0x7f0d0135;
        public static final int lxh_xiangyixiang=0x7f0d0136;
        public static final int lxh_xiaohaha=0x7f0d0137;
        public static final int lxh_xiudada=0x7f0d0138;
        public static final int lxh_xuyuan=0x7f0d0139;
        public static final int lxh_youyali=0x7f0d013a;
        public static final int lxh_zana=0x7f0d013b;
        public static final int lxh_zaokuangzheng=0x7f0d013c;
        public static final int lxh_zhenjing=0x7f0d013d;
        public static final int lxh_zhuanfa=0x7f0d013e;
    }
}
