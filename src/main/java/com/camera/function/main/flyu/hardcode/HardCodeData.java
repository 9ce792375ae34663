/*
 * Holds fixed catalogs of effect and beauty resources as static lists. effectItems and beautyItems
 * stay null until initEffectItems or initBeautyItems runs, and each call replaces its list with a
 * freshly built one. EffectItem and BeautyEffectItem derive their archive path from the id, and
 * EffectItem also derives a thumbnail path the same way. EffectOnLineItem instead stores whatever
 * resPath it is given. onlineItems starts empty, and nothing in this class adds to it.
 */
package com.camera.function.main.flyu.hardcode;

import java.util.ArrayList;
import java.util.List;

public class HardCodeData {
    public static List<EffectItem> effectItems;
    public static List<BeautyEffectItem> beautyItems;
    
    /** 定义一个在线滤镜资源，记录对应的 key 值，type，以及对应的描述 */
    static public class EffectOnLineItem {
        public String key;
        public String id;
        public int type;
        public String resPath;
        public String label;
        
        public EffectOnLineItem(String id, int type, String resPath, String key, String label) {
            this.id = id;
            this.resPath = resPath;
            this.type = type;
            this.key = key;
            this.label = label;
        }
    }
    
    static public class EffectItem {
        public String key;
        public String id;
        public int type;
        public String resPath;
        public String label;
        
        /**
         * The path is built from id alone. For example, id 10012_2 gives effects/res/10012_2.zip.
         */
        public EffectItem(String id, int type, String key, String label) {
            this.id = id;
            this.resPath = "effects/res/" + id + ".zip";
            this.type = type;
            this.key = key;
            this.label = label;
        }

        /**
         * The thumbnail is derived the same way, so id 10012_2 maps to effects/thumbs/10012_2.png.
         */
        public String getThumbPath() {
            return "effects/thumbs/" + id + ".png";
        }
    }
    
    static public class BeautyEffectItem {
        public String key;
        public String id;
        public int type;
        public String resPath;
        public String label;
        
        /**
         * For example, id none gives beauty/res/none.zip.
         */
        public BeautyEffectItem(String id, int type, String key, String label) {
            this.id = id;
            this.resPath = "beauty/res/" + id + ".zip";
            this.type = type;
            this.key = key;
            this.label = label;
        }
    }
    
    
    /**
     * Unlike the two lists above, this one is created eagerly, so it is never null.
     */
    public static List<EffectOnLineItem> onlineItems = new ArrayList<EffectOnLineItem>();

    public static void initEffectItems() {
        // Each call builds a fresh list of 15 entries in insertion order, which is not sorted by
        // id (50109_11 comes before 50109_7). In every entry the key equals the id. Labels such as
        // mojing repeat, so only the id tells entries apart.
        effectItems = new ArrayList<EffectItem>();
        // The type values used here are 0, 2 and 3, stored exactly as passed.
        effectItems.add(new EffectItem("10012_2", 0, "10012_2", "rainbow"));
        effectItems.add(new EffectItem("50109_2", 3, "50109_2", "weisuo / xieyan"));
        effectItems.add(new EffectItem("170009_2", 2, "170009_2", "slim face"));
        effectItems.add(new EffectItem("170010_1", 2, "170010_1", "mirrorface"));
        effectItems.add(new EffectItem("50109_11", 3, "50109_11", "mojing"));
        effectItems.add(new EffectItem("50109_7", 3, "50109_7", "mojing"));
        effectItems.add(new EffectItem("900317_1_tiger", 3, "900317_1_tiger", "tiger"));
        effectItems.add(new EffectItem("50109_6", 3, "50109_6", "mojing"));
        effectItems.add(new EffectItem("50109_10",3, "50109_10", "mojing"));
        effectItems.add(new EffectItem("20088_1_b", 3, "20088_1_b", "animal_catfoot_b"));
        effectItems.add(new EffectItem("50109_3", 3, "50109_3", "mojing"));
        effectItems.add(new EffectItem("50109_8", 3, "50109_8", "mojing"));
        effectItems.add(new EffectItem("50109_9", 3, "50109_9", "mojing"));
        effectItems.add(new EffectItem("50109_5", 3, "50109_5", "mojing"));
        effectItems.add(new EffectItem("50109_4", 3, "50109_4", "mojing"));
    }
    
    public static void initBeautyItems() {
        beautyItems = new ArrayList<BeautyEffectItem>();
        // Index 0 is the only entry with type -1. The rest of the list is a grid of 36 entries.
        beautyItems.add(new BeautyEffectItem("none", -1, "none", "passthrough"));
        // Entries run eyes-major with both digits from 0 to 5, so eyesNfaceM sits at index 1 + 6N
        // + M. For example, eyes2face3 is at 1 + 12 + 3 = 16.
        beautyItems.add(new BeautyEffectItem("eyes0face0", 3, "eyes0face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes0face1", 3, "eyes0face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes0face2", 3, "eyes0face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes0face3", 3, "eyes0face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes0face4", 3, "eyes0face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes0face5", 3, "eyes0face5", "bigeyes"));
        
        beautyItems.add(new BeautyEffectItem("eyes1face0", 3, "eyes1face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes1face1", 3, "eyes1face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes1face2", 3, "eyes1face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes1face3", 3, "eyes1face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes1face4", 3, "eyes1face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes1face5", 3, "eyes1face5", "bigeyes"));
        
        beautyItems.add(new BeautyEffectItem("eyes2face0", 3, "eyes2face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes2face1", 3, "eyes2face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes2face2", 3, "eyes2face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes2face3", 3, "eyes2face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes2face4", 3, "eyes2face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes2face5", 3, "eyes2face5", "bigeyes"));
        
        beautyItems.add(new BeautyEffectItem("eyes3face0", 3, "eyes3face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes3face1", 3, "eyes3face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes3face2", 3, "eyes3face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes3face3", 3, "eyes3face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes3face4", 3, "eyes3face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes3face5", 3, "eyes3face5", "bigeyes"));
        
        beautyItems.add(new BeautyEffectItem("eyes4face0", 3, "eyes4face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes4face1", 3, "eyes4face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes4face2", 3, "eyes4face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes4face3", 3, "eyes4face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes4face4", 3, "eyes4face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes4face5", 3, "eyes4face5", "bigeyes"));
        
        beautyItems.add(new BeautyEffectItem("eyes5face0", 3, "eyes5face0", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes5face1", 3, "eyes5face1", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes5face2", 3, "eyes5face2", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes5face3", 3, "eyes5face3", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes5face4", 3, "eyes5face4", "bigeyes"));
        beautyItems.add(new BeautyEffectItem("eyes5face5", 3, "eyes5face5", "bigeyes"));
    }

}
