/*
 * Holds one weather query result as read-only fields. The top level has the current conditions, an
 * AqiBean for air quality, a list of DailyBean forecasts each split into a day and a night part,
 * and a list of HourlyBean entries. Every value is a String, temperatures included, so the
 * adapters print them unchanged. Nothing in these classes sets a field, so they stay null unless
 * filled by reflection, for example by a JSON parser.
 */
package com.pelnelix.ventures.tm_weather.entity;

import java.util.List;

/**
 * The result of a weather query answer: current weather, air quality, the coming days (daily) and hourly (hourly)
 */
public class TMWeatherEntity {

    private String city;
    private String weather;
    private String temp;
    private String img;
    private String humidity;
    private String winddirect;
    private String windpower;
    private AqiBean aqi;
    private List<DailyBean> daily;
    /**
     * Each entry carries its own time, temperature and icon name for one row of the hourly list.
     */
    private List<HourlyBean> hourly;

    public String getCity() {
        return city;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemp() {
        return temp;
    }

    public String getImg() {
        return img;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWinddirect() {
        return winddirect;
    }

    public String getWindpower() {
        return windpower;
    }

    public AqiBean getAqi() {
        return aqi;
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    public List<HourlyBean> getHourly() {
        return hourly;
    }

    public static class AqiBean {
        private String quality;
        private String ipm2_5;

        public String getQuality() {
            return quality;
        }

        public String getIpm2_5() {
            return ipm2_5;
        }
    }

    public static class DailyBean {
        private String week;
        private DayBean day;
        /**
         * The daily adapter takes the low from night, and the high, the weather and the icon from
         * day.
         */
        private NightBean night;

        public String getWeek() {
            return week;
        }

        public DayBean getDay() {
            return day;
        }

        public NightBean getNight() {
            return night;
        }

        public static class DayBean {
            private String weather;
            private String temphigh;
            /**
             * Joined after "w" by TMWeatherAdapter to form a mipmap name.
             */
            private String img;

            public String getWeather() {
                return weather;
            }

            public String getTemphigh() {
                return temphigh;
            }

            public String getImg() {
                return img;
            }
        }

        public static class NightBean {
            private String templow;

            public String getTemplow() {
                return templow;
            }
        }
    }

    public static class HourlyBean {
        /**
         * Shown as it is by the hourly adapter, which appends "°" to temp and joins "w" before
         * img.
         */
        private String time;
        private String temp;
        private String img;

        public String getTime() {
            return time;
        }

        public String getTemp() {
            return temp;
        }

        public String getImg() {
            return img;
        }
    }
}
