package com.lorrilio.bean;

import java.io.Serializable;
import java.util.HashMap;

public class LoginResult {
	
	/**
	 * Stays null until assigned, and every path into the data starts here.
	 */
	public TodoInfo info ;
	
	public class TodoInfo implements Serializable {
        private static final long serialVersionUID = 7246863854792045779L;

        public SaleInfo sales_info ;
		public TiXing tixing ;
		public User user ;
		/**
		 * String keys map to ProInfo, which holds only a name.
		 */
		public HashMap<String, ProInfo> pro_list ;
		public Achieve yeji ;
		/**
		 * Each entry pairs a monthly number and amount, the same two doubles SaleInfo carries.
		 */
		public HashMap<String, ProTarget> target ;
	}
	
	public class SaleInfo implements Serializable{
        private static final long serialVersionUID = -1161788617604970543L;
        public String id ;
		public String name ;
		public String phone ;
		public String dev_code ;
		public String dev_name ;
		public String headpic ;
		public String sex ;
		public double month_target_number ;
		public double month_target_amount ;
	}
	
	/**
	 * Four fields of one type, each heading a chain of SortTiXing, then ProTiXing per key, then
	 * TiXingInfo per key.
	 */
	public class TiXing implements Serializable{
        private static final long serialVersionUID = -6586898634413130264L;
        public SortTiXing ke_hu_chi ;
		public SortTiXing dai_gen_jin ;
		public SortTiXing yu_qi ;
		public SortTiXing ding_shi ;
	}
	/**
	 * A total cnt with a per-key ProUser breakdown, where ProUser ends the chain with only name
	 * and cnt.
	 */
	public class User implements Serializable{
        private static final long serialVersionUID = 2622340868171895540L;
        public String name ;
		public int cnt ;
		public HashMap<String, ProUser> data ;
	}
	public class ProInfo implements Serializable{
        private static final long serialVersionUID = 7205426608229891458L;
        public String name ;
	}

	/**
	 * One AchieveTime per period field, from day through year.
	 */
	public class Achieve implements Serializable{
        private static final long serialVersionUID = -2447474633048620405L;
        public AchieveTime day ;
		public AchieveTime week ;
		public AchieveTime month ;
		public AchieveTime quarter ;
		public AchieveTime year ;
	}

	
	/**
	 * Six categories use AchieveInfo, while trans uses AchieveTran, whose per-key entries hold
	 * double amounts and numbers instead of an int cnt.
	 */
	public class AchieveTime implements Serializable{
        private static final long serialVersionUID = -5590573765977495620L;
        public AchieveInfo new_user ;
		public AchieveInfo old_user ;
		public AchieveTran trans ;
		public AchieveInfo daofang_user ;
		public AchieveInfo yuce_user ;
		public AchieveInfo rec_user ;
		public AchieveInfo huifang_user ;
	}

	/**
	 * Three levels deep: AchieveInfo, then ProAchieve per key, then AddsAchieve per key, each with
	 * a name and an int cnt.
	 */
	public class AchieveInfo implements Serializable{
        private static final long serialVersionUID = -1422905183233582118L;
        public String name ;
		public int cnt ;
		public HashMap<String, ProAchieve> data ;
	}
	
	public class AchieveTran implements Serializable{
        private static final long serialVersionUID = 5170933306113842076L;
        public String name ;
		public int cnt ;
		public HashMap<String, ProTran> data ;
	}

	public class ProUser implements Serializable{
        private static final long serialVersionUID = 3405112725073563760L;
        public String name ;
		public int cnt ;
	}

	public class ProTiXing implements Serializable{
        private static final long serialVersionUID = 6716438237566617554L;
        public String name ;
		public int cnt ;
		public HashMap<String, TiXingInfo> data ;
	}
	
	public class ProAchieve implements Serializable{
        private static final long serialVersionUID = -4225923257420732200L;
        public String name ;
		public int cnt ;
		public HashMap<String, AddsAchieve> data ;
	}

	/**
	 * Amount and number fields come in pairs, and both are doubles.
	 */
	public class ProTran implements Serializable{
        private static final long serialVersionUID = 4107388137031156301L;
        public String name ;
		public double renchou_amount ;
		public double renchou_number ;
		public double rengou_amount ;
		public double rengou_number ;
		public double qianyue_amount ;
		public double qianyue_number ;
		public double huikuan_amount ;
		public double huikuan_number ;
	}

	public class ProTarget implements Serializable{
        private static final long serialVersionUID = -6837078222379386391L;
        public double month_target_number ;
		public double month_target_amount ;
	}

	public class AddsAchieve implements Serializable{
        private static final long serialVersionUID = -1468194099502224079L;
        public String name ;
		public int cnt ;
	}
	
	/**
	 * Leaf of the TiXing chain, and unlike the other leaves it also carries a type string.
	 */
	public class TiXingInfo implements Serializable{
        private static final long serialVersionUID = -6662304013704122661L;
        public String name ;
		public int cnt ;
		public String type ;
	}
	
	public class SortTiXing implements Serializable{
        private static final long serialVersionUID = 3946314852021042296L;
        public String name ;
		public int cnt ;
		public HashMap<String, ProTiXing> data ;
	}
}
