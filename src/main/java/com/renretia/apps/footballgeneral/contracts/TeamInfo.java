/*
 * Groups the details shown for one team: its standings figures, its stadium, a list of top five
 * players and a list of the last five matches. The getters hand back the stored objects and lists
 * as they are, so any of them can be null. A list's size is whatever was filled in; nothing checks
 * that it is five. The three nested types are non-static inner classes, so creating one directly
 * needs an enclosing TeamInfo instance.
 */
package com.renretia.apps.footballgeneral.contracts;

import java.util.List;

public class TeamInfo {

    private StandingsData standingsData;
    private Stadium stadium;
    /**
     * Null when never assigned, so callers must check before iterating.
     */
    private List<TopFivePlayer> topFivePlayers;
    private List<LastFiveMatch> lastFiveMatches;

    public StandingsData getStandingsData (){ return  standingsData;}
    public Stadium getStadium (){ return  stadium;}
    public List<TopFivePlayer> getTopFivePlayers (){ return  topFivePlayers;}
    public List<LastFiveMatch> getLastFiveMatches(){return lastFiveMatches;}

    public class TopFivePlayer {

        private String id;
        private String name;
        private String rank;
        private String shirtNumber;
        private String flag;

        public String getId(){ return id;}
        public String getName (){ return  name;}
        public String getRank (){ return  rank;}
        /**
         * An absent or empty shirt number comes back as "-", so a display cell is never blank;
         * every other field in this class is returned raw and may be null.
         */
        public String getShirtNumber(){ return (shirtNumber == null || shirtNumber.isEmpty()) ? "-" : shirtNumber; }
        public String getFlag(){ return flag;}

    }

    /**
     * Every standings figure is kept as a String exactly as supplied, so callers parse it
     * themselves. Totals and home/away splits are separate fields, with no check that, say,
     * winsHome plus winsAway equals wins.
     */
    public class StandingsData {

        private String points;
        private String goalsFor;
        private String goalsAgainst;
        private String winsHome;
        private String winsAway;
        private String draws;
        private String played;
        private String wins;
        private String defeats;
        private String playedHome ;
        private String playedAway ;
        private String drawsHome ;
        private String drawsAway ;
        private String defeatsHome ;
        private String defeatsAway ;
        private String goalsForHome ;
        private String goalsForAway ;
        private String goalsAgainstHome ;
        private String goalsAgainstAway ;
        private String pointsHome ;
        private String pointsAway ;

        public String getPoints (){ return points; }
        public String getGoalsFor (){ return  goalsFor; }
        public String getGoalsAgainst (){ return  goalsAgainst; }
        public String getWinsHome (){ return  winsHome; }
        public String getWinsAway (){ return  winsAway; }
        public String getDraws (){ return  draws; }
        public String getPlayed (){ return  played; }
        public String getWins (){ return  wins; }
        public String getDefeats (){ return  defeats; }
        public String getPlayedHome (){ return playedHome; }
        public String getPlayedAway (){ return  playedAway; }
        public String getDrawsHome (){ return  drawsHome; }
        public String getDrawsAway (){ return  drawsAway; }
        public String getDefeatsHome (){ return  defeatsHome; }
        public String getDefeatsAway (){ return  defeatsAway; }
        public String getGoalsForHome (){ return  goalsForHome; }
        public String getGoalsForAway (){ return  goalsForAway; }
        public String getGoalsAgainstHome (){ return  goalsAgainstHome; }
        public String getGoalsAgainstAway (){ return  goalsAgainstAway; }
        public String getPointsHome (){ return  pointsHome; }
        public String getPointsAway (){ return  pointsAway; }

    }

    /**
     * Location, capacity and opening figures are also plain Strings; latitude and longitude are
     * not parsed into numbers.
     */
    public class Stadium {

        private String latitude;
        private String longitude;
        private String capacity;
        private String opened;
        private String fieldDimensions;
        private String city;
        private String name;

        public String getLatitude (){ return latitude; }
        public String getLongitude (){ return  longitude; }
        public String getCapacity (){ return  capacity; }
        public String getOpened (){ return  opened; }
        public String getFieldDimensions (){ return  fieldDimensions; }
        public String getCity (){ return  city; }
        public String getName (){ return  name; }

        /**
         * True as soon as any one of the seven fields is non-null, so a Stadium with only a city
         * still counts; an empty string is non-null and therefore also counts as information.
         */
        public boolean anyInfo()
        {
            return (latitude != null || longitude != null || capacity != null || opened != null || fieldDimensions != null || city != null || name != null );
        }

    }

}
