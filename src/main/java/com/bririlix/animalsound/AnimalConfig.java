/*
 * Holds fixed app data as interface constants: a remote settings address and its key list, a table
 * of integer resource references for sixty animal entries, a parallel table of their names, a
 * derived item count and an enum of ad network choices. The two animal tables are kept in step by
 * position, so row i of each describes the animal numbered i + 1, and the count is computed from
 * the integer table rather than written out. As interface fields, every one is implicitly public,
 * static and final, and the enum is implicitly a static nested type.
 */
package com.bririlix.animalsound;

/**
 * Implementing classes can use these names unqualified, and AnimalConfig.name works anywhere.
 * Final fixes only the array references, so the elements of settingsKeys, animalItems and
 * animalNames can still be changed at run time, and such a change is seen by every reader.
 */
public interface AnimalConfig {
	/**
	 * Joining literals keeps this a compile-time constant, so the compiler copies the value into
	 * each class that uses it; after a change those classes must be recompiled too.
	 */
	String settingsUrl = "http://app-host.example/remote/animalsound/setting_" + "hamrahpay" + ".txt";
	/**
	 * Five entries, indexed 0 to 4; unlike settingsUrl an array is not a compile-time constant, so
	 * it is built once when the interface is initialised.
	 */
	String[] settingsKeys = {"YOUR_HAMRAHPAY_KEY_1","YOUR_HAMRAHPAY_KEY_2","YOUR_HAMRAHPAY_KEY_3","YOUR_HAMRAHPAY_KEY_4","YOUR_HAMRAHPAY_KEY_5"};
	/**
	 * Each of the 60 rows has ten ints in a fixed column order: column 0 is the animal number (1
	 * to 60), column 1 is that number plus 100 (row for 7 holds 107), columns 2 and 3 are view
	 * ids, columns 4 and 5 are drawables, columns 6 to 8 are raw resources and column 9 is another
	 * drawable. Every id comes from the generated R class, so a new row needs its resources to
	 * exist or the build fails. Rows run in number order, so number n sits at index n - 1.
	 */
	int[][] animalItems = {
			{1,101,R.id.img_item1,R.id.tv_item1,R.drawable.pic1,R.drawable.pic101,R.raw.sound1,R.raw.en1,R.raw.fa1,R.drawable.pic_full1},
			{2,102,R.id.img_item2,R.id.tv_item2,R.drawable.pic2,R.drawable.pic102,R.raw.sound2,R.raw.en2,R.raw.fa2,R.drawable.pic_full2},
			{3,103,R.id.img_item3,R.id.tv_item3,R.drawable.pic3,R.drawable.pic103,R.raw.sound3,R.raw.en3,R.raw.fa3,R.drawable.pic_full3},
			{4,104,R.id.img_item4,R.id.tv_item4,R.drawable.pic4,R.drawable.pic104,R.raw.sound4,R.raw.en4,R.raw.fa4,R.drawable.pic_full4},
			{5,105,R.id.img_item5,R.id.tv_item5,R.drawable.pic5,R.drawable.pic105,R.raw.sound5,R.raw.en5,R.raw.fa5,R.drawable.pic_full5},
			{6,106,R.id.img_item6,R.id.tv_item6,R.drawable.pic6,R.drawable.pic106,R.raw.sound6,R.raw.en6,R.raw.fa6,R.drawable.pic_full6},
			{7,107,R.id.img_item7,R.id.tv_item7,R.drawable.pic7,R.drawable.pic107,R.raw.sound7,R.raw.en7,R.raw.fa7,R.drawable.pic_full7},
			{8,108,R.id.img_item8,R.id.tv_item8,R.drawable.pic8,R.drawable.pic108,R.raw.sound8,R.raw.en8,R.raw.fa8,R.drawable.pic_full8},
			{9,109,R.id.img_item9,R.id.tv_item9,R.drawable.pic9,R.drawable.pic109,R.raw.sound9,R.raw.en9,R.raw.fa9,R.drawable.pic_full9},
			{10,110,R.id.img_item10,R.id.tv_item10,R.drawable.pic10,R.drawable.pic110,R.raw.sound10,R.raw.en10,R.raw.fa10,R.drawable.pic_full10},
			{11,111,R.id.img_item11,R.id.tv_item11,R.drawable.pic11,R.drawable.pic111,R.raw.sound11,R.raw.en11,R.raw.fa11,R.drawable.pic_full11},
			{12,112,R.id.img_item12,R.id.tv_item12,R.drawable.pic12,R.drawable.pic112,R.raw.sound12,R.raw.en12,R.raw.fa12,R.drawable.pic_full12},
			{13,113,R.id.img_item13,R.id.tv_item13,R.drawable.pic13,R.drawable.pic113,R.raw.sound13,R.raw.en13,R.raw.fa13,R.drawable.pic_full13},
			{14,114,R.id.img_item14,R.id.tv_item14,R.drawable.pic14,R.drawable.pic114,R.raw.sound14,R.raw.en14,R.raw.fa14,R.drawable.pic_full14},
			{15,115,R.id.img_item15,R.id.tv_item15,R.drawable.pic15,R.drawable.pic115,R.raw.sound15,R.raw.en15,R.raw.fa15,R.drawable.pic_full15},
			{16,116,R.id.img_item16,R.id.tv_item16,R.drawable.pic16,R.drawable.pic116,R.raw.sound16,R.raw.en16,R.raw.fa16,R.drawable.pic_full16},
			{17,117,R.id.img_item17,R.id.tv_item17,R.drawable.pic17,R.drawable.pic117,R.raw.sound17,R.raw.en17,R.raw.fa17,R.drawable.pic_full17},
			{18,118,R.id.img_item18,R.id.tv_item18,R.drawable.pic18,R.drawable.pic118,R.raw.sound18,R.raw.en18,R.raw.fa18,R.drawable.pic_full18},
			{19,119,R.id.img_item19,R.id.tv_item19,R.drawable.pic19,R.drawable.pic119,R.raw.sound19,R.raw.en19,R.raw.fa19,R.drawable.pic_full19},
			{20,120,R.id.img_item20,R.id.tv_item20,R.drawable.pic20,R.drawable.pic120,R.raw.sound20,R.raw.en20,R.raw.fa20,R.drawable.pic_full20},
			{21,121,R.id.img_item21,R.id.tv_item21,R.drawable.pic21,R.drawable.pic121,R.raw.sound21,R.raw.en21,R.raw.fa21,R.drawable.pic_full21},
			{22,122,R.id.img_item22,R.id.tv_item22,R.drawable.pic22,R.drawable.pic122,R.raw.sound22,R.raw.en22,R.raw.fa22,R.drawable.pic_full22},
			{23,123,R.id.img_item23,R.id.tv_item23,R.drawable.pic23,R.drawable.pic123,R.raw.sound23,R.raw.en23,R.raw.fa23,R.drawable.pic_full23},
			{24,124,R.id.img_item24,R.id.tv_item24,R.drawable.pic24,R.drawable.pic124,R.raw.sound24,R.raw.en24,R.raw.fa24,R.drawable.pic_full24},
			{25,125,R.id.img_item25,R.id.tv_item25,R.drawable.pic25,R.drawable.pic125,R.raw.sound25,R.raw.en25,R.raw.fa25,R.drawable.pic_full25},
			{26,126,R.id.img_item26,R.id.tv_item26,R.drawable.pic26,R.drawable.pic126,R.raw.sound26,R.raw.en26,R.raw.fa26,R.drawable.pic_full26},
			{27,127,R.id.img_item27,R.id.tv_item27,R.drawable.pic27,R.drawable.pic127,R.raw.sound27,R.raw.en27,R.raw.fa27,R.drawable.pic_full27},
			{28,128,R.id.img_item28,R.id.tv_item28,R.drawable.pic28,R.drawable.pic128,R.raw.sound28,R.raw.en28,R.raw.fa28,R.drawable.pic_full28},
			{29,129,R.id.img_item29,R.id.tv_item29,R.drawable.pic29,R.drawable.pic129,R.raw.sound29,R.raw.en29,R.raw.fa29,R.drawable.pic_full29},
			{30,130,R.id.img_item30,R.id.tv_item30,R.drawable.pic30,R.drawable.pic130,R.raw.sound30,R.raw.en30,R.raw.fa30,R.drawable.pic_full30},
			{31,131,R.id.img_item31,R.id.tv_item31,R.drawable.pic31,R.drawable.pic131,R.raw.sound31,R.raw.en31,R.raw.fa31,R.drawable.pic_full31},
			{32,132,R.id.img_item32,R.id.tv_item32,R.drawable.pic32,R.drawable.pic132,R.raw.sound32,R.raw.en32,R.raw.fa32,R.drawable.pic_full32},
			{33,133,R.id.img_item33,R.id.tv_item33,R.drawable.pic33,R.drawable.pic133,R.raw.sound33,R.raw.en33,R.raw.fa33,R.drawable.pic_full33},
			{34,134,R.id.img_item34,R.id.tv_item34,R.drawable.pic34,R.drawable.pic134,R.raw.sound34,R.raw.en34,R.raw.fa34,R.drawable.pic_full34},
			{35,135,R.id.img_item35,R.id.tv_item35,R.drawable.pic35,R.drawable.pic135,R.raw.sound35,R.raw.en35,R.raw.fa35,R.drawable.pic_full35},
			{36,136,R.id.img_item36,R.id.tv_item36,R.drawable.pic36,R.drawable.pic136,R.raw.sound36,R.raw.en36,R.raw.fa36,R.drawable.pic_full36},
			{37,137,R.id.img_item37,R.id.tv_item37,R.drawable.pic37,R.drawable.pic137,R.raw.sound37,R.raw.en37,R.raw.fa37,R.drawable.pic_full37},
			{38,138,R.id.img_item38,R.id.tv_item38,R.drawable.pic38,R.drawable.pic138,R.raw.sound38,R.raw.en38,R.raw.fa38,R.drawable.pic_full38},
			{39,139,R.id.img_item39,R.id.tv_item39,R.drawable.pic39,R.drawable.pic139,R.raw.sound39,R.raw.en39,R.raw.fa39,R.drawable.pic_full39},
			{40,140,R.id.img_item40,R.id.tv_item40,R.drawable.pic40,R.drawable.pic140,R.raw.sound40,R.raw.en40,R.raw.fa40,R.drawable.pic_full40},
			{41,141,R.id.img_item41,R.id.tv_item41,R.drawable.pic41,R.drawable.pic141,R.raw.sound41,R.raw.en41,R.raw.fa41,R.drawable.pic_full41},
			{42,142,R.id.img_item42,R.id.tv_item42,R.drawable.pic42,R.drawable.pic142,R.raw.sound42,R.raw.en42,R.raw.fa42,R.drawable.pic_full42},
			{43,143,R.id.img_item43,R.id.tv_item43,R.drawable.pic43,R.drawable.pic143,R.raw.sound43,R.raw.en43,R.raw.fa43,R.drawable.pic_full43},
			{44,144,R.id.img_item44,R.id.tv_item44,R.drawable.pic44,R.drawable.pic144,R.raw.sound44,R.raw.en44,R.raw.fa44,R.drawable.pic_full44},
			{45,145,R.id.img_item45,R.id.tv_item45,R.drawable.pic45,R.drawable.pic145,R.raw.sound45,R.raw.en45,R.raw.fa45,R.drawable.pic_full45},
			{46,146,R.id.img_item46,R.id.tv_item46,R.drawable.pic46,R.drawable.pic146,R.raw.sound46,R.raw.en46,R.raw.fa46,R.drawable.pic_full46},
			{47,147,R.id.img_item47,R.id.tv_item47,R.drawable.pic47,R.drawable.pic147,R.raw.sound47,R.raw.en47,R.raw.fa47,R.drawable.pic_full47},
			{48,148,R.id.img_item48,R.id.tv_item48,R.drawable.pic48,R.drawable.pic148,R.raw.sound48,R.raw.en48,R.raw.fa48,R.drawable.pic_full48},
			{49,149,R.id.img_item49,R.id.tv_item49,R.drawable.pic49,R.drawable.pic149,R.raw.sound49,R.raw.en49,R.raw.fa49,R.drawable.pic_full49},
			{50,150,R.id.img_item50,R.id.tv_item50,R.drawable.pic50,R.drawable.pic150,R.raw.sound50,R.raw.en50,R.raw.fa50,R.drawable.pic_full50},
			{51,151,R.id.img_item51,R.id.tv_item51,R.drawable.pic51,R.drawable.pic151,R.raw.sound51,R.raw.en51,R.raw.fa51,R.drawable.pic_full51},
			{52,152,R.id.img_item52,R.id.tv_item52,R.drawable.pic52,R.drawable.pic152,R.raw.sound52,R.raw.en52,R.raw.fa52,R.drawable.pic_full52},
			{53,153,R.id.img_item53,R.id.tv_item53,R.drawable.pic53,R.drawable.pic153,R.raw.sound53,R.raw.en53,R.raw.fa53,R.drawable.pic_full53},
			{54,154,R.id.img_item54,R.id.tv_item54,R.drawable.pic54,R.drawable.pic154,R.raw.sound54,R.raw.en54,R.raw.fa54,R.drawable.pic_full54},
			{55,155,R.id.img_item55,R.id.tv_item55,R.drawable.pic55,R.drawable.pic155,R.raw.sound55,R.raw.en55,R.raw.fa55,R.drawable.pic_full55},
			{56,156,R.id.img_item56,R.id.tv_item56,R.drawable.pic56,R.drawable.pic156,R.raw.sound56,R.raw.en56,R.raw.fa56,R.drawable.pic_full56},
			{57,157,R.id.img_item57,R.id.tv_item57,R.drawable.pic57,R.drawable.pic157,R.raw.sound57,R.raw.en57,R.raw.fa57,R.drawable.pic_full57},
			{58,158,R.id.img_item58,R.id.tv_item58,R.drawable.pic58,R.drawable.pic158,R.raw.sound58,R.raw.en58,R.raw.fa58,R.drawable.pic_full58},
			{59,159,R.id.img_item59,R.id.tv_item59,R.drawable.pic59,R.drawable.pic159,R.raw.sound59,R.raw.en59,R.raw.fa59,R.drawable.pic_full59},
			{60,160,R.id.img_item60,R.id.tv_item60,R.drawable.pic60,R.drawable.pic160,R.raw.sound60,R.raw.en60,R.raw.fa60,R.drawable.pic_full60},
	};
	/**
	 * Four strings per row: the number as text, the Persian name, the English name, and the two
	 * names joined by a line break, as in the first row, "سگ" + "\n" + "Dog". Keep it the same
	 * length and order as animalItems, since both start at number 1 and step by one, so index i in
	 * either table is the same animal; a row added to only one table puts them out of step.
	 */
	String[][] animalNames = {
			{"1", "سگ", "Dog","سگ\nDog"},
			{"2", "گربه", "Cat","گربه\nCat"},
			{"3", "خر", "Donkey","خر\nDonkey"},
			{"4", "گرگ", "Wolf","گرگ\nWolf"},
			{"5", "گاو", "Cow","گاو\nCow"},
			{"6", "اسب", "Horse","اسب\nHorse"},
			{"7", "خروس", "Rooster","خروس\nRooster"},
			{"8", "مرغ", "Hen","مرغ\nHen"},
			{"9", "جوجه", "Chicken","جوجه\nChicken"},
			{"10", "سنجاب", "Squirrel","سنجاب\nSquirrel"},
			{"11", "کاردینال", "Cardinal","کاردینال\nCardinal"},
			{"12", "طوطی", "Parrot","طوطی\nParrot"},
			{"13", "طاووس", "Peacock","طاووس\nPeacock"},
			{"14", "عقاب", "Eagle","عقاب\nEagle"},
			{"15", "کلاغ", "Crow","کلاغ\nCrow"},
			{"16", "بز", "Goat","بز\nGoat"},
			{"17", "اردک", "Duck","اردک\nDuck"},
			{"18", "قورباغه", "Frog","قورباغه\nFrog"},
			{"19", "ماهی خورک", "Kingfisher","ماهی خورک\nKingfisher"},
			{"20", "پشه", "Mosquito","پشه\nMosquito"},
			{"21", "میمون", "Monkey","میمون\nMonkey"},
			{"22", "فیل", "Elephant","فیل\nElephant"},
			{"23", "گوزن", "Deer","گوزن\nDeer"},
			{"24", "مارمولک", "Lizard","مارمولک\nLizard"},
			{"25", "جغد", "Owl","جغد\nOwl"},
			{"26", "هدهد", "Hoopoe","هدهد\nHoopoe"},
			{"27", "قناری", "Canary","قناری\nCanary"},
			{"28", "راکون", "Raccoon","راکون\nRaccoon"},
			{"29", "گوسفند", "Sheep","گوسفند\nSheep"},
			{"30", "دارکوب", "Woodpecker","دارکوب\nWoodpecker"},
			{"31", "بوقلمون", "Turkey","بوقلمون\nTurkey"},
			{"32", "زنبور", "Bee","زنبور\nBee"},
			{"33", "مرغ دریایی", "Seagull","مرغ دریایی\nSeagull"},
			{"34", "فُک", "Seal","فُک\nSeal"},
			{"35", "خوک", "Pig","خوک\nPig"},
			{"36", "جیرجیرک", "Cricket","جیرجیرک\nCricket"},
			{"37", "شیر", "Lion","شیر\nLion"},
			{"38", "کرگدن", "Rhino","کرگدن\nRhino"},
			{"39", "ببر", "Tiger","ببر\nTiger"},
			{"40", "گورخر", "Zebra","گورخر\nZebra"},
			{"41", "گنجشک", "Sparrow","گنجشک\nSparrow"},
			{"42", "کبوتر", "Pigeon","کبوتر\nPigeon"},
			{"43", "شتر", "Camel","شتر\nCamel"},
			{"44", "بره", "Lamb","بره\nLamb"},
			{"45", "پلنگ", "Leopard","پلنگ\nLeopard"},
			{"46", "پنگوئن", "Penguin","پنگوئن\nPenguin"},
			{"47", "کرکس", "Vulture","کرکس\nVulture"},
			{"48", "غاز", "Goose","غاز\nGoose"},
			{"49", "کوالا", "Koala","کوالا\nKoala"},
			{"50", "زرافه", "Giraffe","زرافه\nGiraffe"},
			{"51", "راسو", "Skunk","راسو\nSkunk"},
			{"52", "جوجه تیغی", "Hedgehogs","جوجه تیغی\nHedgehogs"},
			{"53", "خرگوش", "Rabbit","خرگوش\nRabbit"},
			{"54", "اسب آبی", "Hippo","اسب آبی\nHippo"},
			{"55", "بوفالو", "Buffalo","بوفالو\nBuffalo"},
			{"56", "پاندا", "Panda","پاندا\nPanda"},
			{"57", "سگ آبی", "Beaver","سگ آبی\nBeaver"},
			{"58", "موش کور", "Mole","موش کور\nMole"},
			{"59", "مار", "Snake","مار\nSnake"},
			{"60", "تمساح", "Alligator","تمساح\nAlligator"},
	};
	/**
	 * Derived from the table length, so it follows added or removed rows: 60 rows give 60 + 2 =
	 * 62. Array length is not a constant expression, so this value cannot be used as a switch case
	 * label.
	 */
	int itemCount = animalItems.length + 2;

	/**
	 * Eighteen constants; ordinal() and compareTo follow declaration order, from 0 for the first
	 * to 17 for the last, so inserting or reordering constants changes those values for any code
	 * that stores or compares them, while valueOf accepts only the exact names written here.
	 */
	enum AdNetwork {
		/**
		 * Ordinal 0; an enum field that is never assigned holds null, not this constant, so it
		 * applies only where code picks it explicitly.
		 */
		AD_Null,
		AD_DISABLE,
		AD_ALL,
		AD_TapSell,
		AD_TapSellStdBanner,
		AD_TapSellInterstitial,
		AD_TapSellVideo,
		AD_GoogleAdMob,
		AD_GoogleVideoAdMob,
		AD_AdMob,
		AD_AdAppBrain,
		AD_AdStartApp,
		AD_AdMobileCore,
		AD_DgAd,
		AD_Offline,
		AD_Raykaad,
		AD_MagnetNativeBanner,
		AD_Magnet
	}
}
