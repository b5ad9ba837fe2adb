package com.brinotia.study.dertastudy;

import android.support.v7.app.AppCompatActivity;

import cn.bmob.v3.BmobObject;

// Placeholder until the word-bank issue fills it in.
public class cikuasharelist extends AppCompatActivity {
    static cikuasharelist cikuasharelist_context;

    public class Buyciku extends BmobObject {
        private String username;
        private String cikuaname;

        public Buyciku() {
            this.setTableName("Buyciku");
        }

        public String getUsername() {
            return username;
        }

        public String getCikuaname() {
            return cikuaname;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setCikuaname(String cikuaname) {
            this.cikuaname = cikuaname;
        }
    }
}
