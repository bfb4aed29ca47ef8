-- Seed database of skin 4225: the build turns this text into res/raw/db4225, which the splash
-- screen copies to databases/4225.sqlite on first start.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Settings (Name TEXT PRIMARY KEY, Value TEXT);
INSERT INTO Settings (Name, Value) VALUES
 ('EventName', 'Lakeside Jazz Festival'),
 ('CloudDirectory', 'http://127.0.0.1:8080/'),
 ('TickerUrl', 'http://127.0.0.1:8080/Feeds/ticker.xml'),
 ('TermsOfUseURL', 'http://127.0.0.1:8080/Terms.html'),
 ('PrivacyPolicyURL', 'http://127.0.0.1:8080/Privacy.html'),
 ('ContactCaptureFormUrl', 'http://127.0.0.1:8080/Forms/ContactCapture'),
 ('ScavGDocURL', 'http://127.0.0.1:8080/Forms/Scavenger'),
 ('FeedbackFormUrl', 'http://127.0.0.1:8080/Forms/Feedback'),
 ('DoStuffApiUrl', 'http://127.0.0.1:8080/dostuff/'),
 ('DoStuffAPIKey', 'lakeside-key'),
 ('FacebookGraphUrl', 'http://127.0.0.1:8080/graph/'),
 ('FacebookKey', 'lakeside-app'),
 ('UrbanAirshipKey', 'lakeside-push'),
 ('UrbanAirshipSecret', 'lakeside-push-secret'),
 ('TermsOfUseTitle', 'Terms of Use'),
 ('TermsOfUseText', 'By using this guide you agree to the festival''s terms of use. Tap Accept to continue.'),
 ('TermsOfUseLinkTitle', 'Read the full terms'),
 -- SettingsEnabled 1 + WeatherEnabled 2 + TickerEnabled 8 + CountDownEnabled 16 + SyncEnabled 128
 -- + MenuFeatureEnabled 256 + ShowInstanceSelector 131072 + PFStoreEnabled 262144 + ShowTermsOfUse 1048576
 ('FeatureFlags', '1442203'),
 ('MenuType', '1'),
 ('CountdownDate', '1814551200'),
 ('AdsEnabledFor', '1'),
 ('InterstitialsEnabledFor', '0'),
 ('TitleColor', 'FFFFFFFF'),
 ('ModalBarColor', 'FF1A237E'),
 ('TextColor', 'FFFFFFFF'),
 ('ScavHuntEnabled', '1'),
 ('ScavengerThreshold', '15'),
 ('ScavHuntGameName', 'Lakeside Hunt'),
 ('ScavPrizes', 'Festival passes for next year go to three finishers.'),
 ('ScavRules', 'One entry a person. Codes are on the items, not in the app.'),
 ('ScavPrivacy', 'Your name, email and phone are only used to reach the winners.'),
 ('ScavInstructions', 'Walk the grounds, scan the code on each item or take its photo, and collect 15 points.'),
 ('ScavDisclaimer', 'The hunt ends when the festival closes.'),
 ('ScavSocialCaption', 'On the Lakeside Hunt!'),
 ('ScavEmailResults', '1'),
 ('HintMap', 'Tap Layers to choose what the map shows, and Drop pin to mark a place.'),
 ('MenuTextColor', 'FFFFFFFF'),
 ('MenuTextSelectedColor', 'FF1A1A1A'),
 ('MenuCellColor', ''),
 ('MenuCellSelectedColor', 'FFFFD54F'),
 ('TickerTextColor', 'FFFFFFFF'),
 ('WeatherSummaryTextColor', 'FFFFFFFF'),
 ('CountdownTextColor', 'FFFFFFFF'),
 ('ButtonTextColor', 'FF1A1A1A'),
 ('DetailContainerBorderColor', 'FF474747'),
 ('DetailTitleTextColor', 'FFFFFFFF'),
 ('CellTextColor', 'FF212121'),
 ('GutterTextColor', 'FF263238'),
 ('ButtonTextSelectedColor', 'FFFFFFFF'),
 ('CellHeaderColor', 'FF455A64'),
 ('HeaderTextColor', 'FFFFFFFF'),
 ('DetailTextColor', 'FF212121'),
 ('DividerColor', 'FFCFD8DC'),
 ('TermEvent', 'Show'),
 ('TermEventPlural', 'Shows'),
 ('TermItem', 'Artist'),
 ('TermItemPlural', 'Artists'),
 ('NoRecordsEventFavorite', 'You have not bookmarked any EVENTSTERM yet.'),
 ('NoRecordsEventSearch', 'No EVENTSTERM match your search.'),
 ('EventComingPreDuration', '3600'),
 ('EventComingPostDuration', '7200'),
 -- Event list: image and two lines (name, times), time interval headers; search by title and
 -- description 32770 + filter 512 + gutter 1024 + by location 2048 + by category 4096 + date slider 128
 -- + reminders 32 + calendar 64 + grid in landscape 8
 ('EventCellFormat', '2'),
 ('EventCellLine1Type', '0'),
 ('EventCellLine2Type', '4'),
 ('EventListHeader', '2'),
 ('EventListOptions', '40682'),
 -- favourites 1 + total favourites 2
 ('EventSocialFlags', '3'),
 -- share 1 + website 8 + tickets 4 + phone 16 + directions 64 + notes 32 + swipe 512 + email 1024
 ('EventActionFlags', '1661'),
 ('EventShareMessage', 'I am going to [Name] at the Lakeside Jazz Festival!'),
 ('CustomReminderTime', '15'),
 ('HintEvent', 'Tap the bookmark of a show to add it to My Schedule.'),
 -- Artists: image and two lines, category headers; search 2 + filter 512 + by category 4096
 ('ItemCellFormat', '2'),
 ('ItemCellLine1Type', '0'),
 ('ItemCellLine2Type', '1'),
 ('ItemListHeader', '1'),
 ('ItemListOptions', '4610'),
 -- favourites 1 + total 2 + votes 16 + total votes 32 + ratings 64 + average 128
 ('ItemSocialFlags', '243'),
 ('ItemActionFlags', '553'),
 ('VendorCellFormat', '6'),
 ('VendorCellLine2Type', '1'),
 ('VendorListHeader', '1'),
 ('VendorActionFlags', '24'),
 ('SponsorCellFormat', '1'),
 ('List1CellFormat', '5');

CREATE TABLE Instances (_id INTEGER PRIMARY KEY, Name TEXT, TimeZone TEXT, AccessCode TEXT, DoStuffKey TEXT, Active INTEGER);
INSERT INTO Instances VALUES
 (1, 'Festival 2027', 'Europe/Zurich', '', 'lakeside-key', 1),
 (2, 'Backstage Pass', 'Europe/Zurich', 'bluenote', '', 1);

CREATE TABLE Locations (_id INTEGER PRIMARY KEY, InstanceID INTEGER, Name TEXT, SortID INTEGER);
INSERT INTO Locations VALUES (1, 1, 'Lake Stage', 1), (2, 1, 'Club Tent', 2), (3, 1, 'Old Town', 3);

CREATE TABLE Events (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, StartDate INTEGER, EndDate INTEGER,
 LocationID INTEGER, DataTypeIndex INTEGER, SyncID INTEGER, Custom TEXT, URL TEXT, TicketURL TEXT, DirectionsURL TEXT,
 Phone TEXT, Email TEXT, Subheading1 TEXT, Subheading2 TEXT, SlideshowID INTEGER);
INSERT INTO Events VALUES
 (1, 'Opening Night Big Band', 'The festival big band opens the lake stage.', 1814551200, 1814558400, 1, 0, 1, '',
  'http://127.0.0.1:8080/Pages/bigband.html', 'http://127.0.0.1:8080/Pages/tickets.html', '', '+41 21 555 01 01', 'info@example.org', 'Lake Stage', 'Free entry', 1),
 (2, 'Late Trio Session', 'Piano trio into the night.', 1814560200, 1814565600, 2, 0, 2, '', '', '', '', '', '', 'Club Tent', '', 0),
 (3, 'Sunset Quartet', 'Saxophone quartet at sunset.', 1814641200, 1814646600, 1, 0, 3, '', '', '', '', '', '', 'Lake Stage', '', 0),
 (4, 'Closing Jam', 'Everyone on stage.', 1814650200, 1814655600, 2, 0, 4, '', '', '', '', '', '', 'Club Tent', '', 0),
 (5, 'Brass Parade', 'A marching band through the old town.', 1814554800, 1814560200, 3, 0, 5, '', '', '', '', '', '', 'Old Town', '', 0),
 (6, 'Vocal Workshop', 'Learn to scat with the trio''s singer.', 1814637600, 1814641200, 3, 0, 6, '', '', '', '', '', '', 'Old Town', '', 0);

CREATE TABLE Items (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, DataTypeIndex INTEGER, InstanceID INTEGER, Custom TEXT,
 URL TEXT, TicketURL TEXT, DirectionsURL TEXT, Phone TEXT, Email TEXT, Subheading1 TEXT, Subheading2 TEXT, SlideshowID INTEGER);
INSERT INTO Items VALUES
 (1, 'Festival Big Band', 'Eighteen players from the region.', 0, 1, '', 'http://127.0.0.1:8080/Pages/bigband.html', '', '', '', '', 'Big band', 'Lausanne', 0),
 (2, 'Nora Blue Trio', 'Piano, bass and drums.', 0, 1, '', '', '', '', '', '', 'Piano trio', 'Geneva', 0),
 (3, 'Sax Four', 'Four saxophones, no rhythm section.', 0, 1, '', '', '', '', '', '', 'Saxophone quartet', 'Bern', 0),
 (4, 'Old Town Brass', 'Street brass band.', 0, 1, '', '', '', '', '', '', 'Brass band', 'Montreux', 0);
CREATE TABLE Participants (EventID INTEGER, ItemID INTEGER);
INSERT INTO Participants VALUES (1, 1), (2, 2), (3, 3), (4, 1), (5, 4), (6, 2);
CREATE TABLE SubItems (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, DataTypeIndex INTEGER, InstanceID INTEGER, Custom TEXT, ParentID INTEGER);
CREATE TABLE Vendors (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, DataTypeIndex INTEGER, InstanceID INTEGER, Custom TEXT,
 URL TEXT, TicketURL TEXT, DirectionsURL TEXT, Phone TEXT, Email TEXT, Subheading1 TEXT, Subheading2 TEXT, SlideshowID INTEGER);
INSERT INTO Vendors VALUES
 (1, 'Lakeside Crepes', 'Sweet and savoury crepes.', 0, 1, '', 'http://127.0.0.1:8080/Pages/crepes.html', '', '', '+41 21 555 02 02', '', '', '', 0),
 (2, 'Vinyl Corner', 'Jazz records old and new.', 0, 1, '', '', '', '', '', '', '', '', 0),
 (3, 'Festival Bar', 'Drinks by the lake.', 0, 1, '', '', '', '', '', '', '', '', 0);
CREATE TABLE VendorItems (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, DataTypeIndex INTEGER, InstanceID INTEGER, Custom TEXT, ParentID INTEGER);
CREATE TABLE Sponsors (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, DataTypeIndex INTEGER, InstanceID INTEGER, Custom TEXT,
 URL TEXT, TicketURL TEXT, DirectionsURL TEXT, Phone TEXT, Email TEXT, Subheading1 TEXT, Subheading2 TEXT, SlideshowID INTEGER);
INSERT INTO Sponsors VALUES
 (1, 'Lake Bank', 'Main sponsor of the festival.', 0, 1, '', 'http://127.0.0.1:8080/Pages/bank.html', '', '', '', '', '', '', 0),
 (2, 'Radio Swing', 'Media partner.', 0, 1, '', '', '', '', '', '', '', '', 0);
CREATE TABLE Lists (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, ListNumber INTEGER, InstanceID INTEGER, Custom TEXT,
 URL TEXT, TicketURL TEXT, DirectionsURL TEXT, Phone TEXT, Email TEXT, Subheading1 TEXT, Subheading2 TEXT, SlideshowID INTEGER);
INSERT INTO Lists VALUES
 (1, 'First Aid', 'Next to the main entrance.', 1, 1, '', '', '', '', '', '', '', '', 0),
 (2, 'Lost and Found', 'At the info desk.', 1, 1, '', '', '', '', '', '', '', '', 0),
 (3, 'Shuttle Bus', 'Every 20 minutes from the station.', 1, 1, '', '', '', '', '', '', '', '', 0);

CREATE TABLE Images (_id INTEGER PRIMARY KEY, FileName TEXT);
INSERT INTO Images VALUES (1, 'feature1.png'), (2, 'feature2.png'), (3, 'feature3.png');
CREATE TABLE ImageAssociations (ParentId INTEGER, ParentType INTEGER, ImageId INTEGER, IsDefault INTEGER);
INSERT INTO ImageAssociations VALUES (1, 124, 1, 1), (2, 124, 2, 1), (3, 124, 3, 1),
 (1, 2, 1, 1), (3, 2, 3, 1), (1, 3, 1, 1), (2, 3, 2, 1), (3, 3, 3, 1), (1, 20, 2, 1);

CREATE TABLE Featured (_id INTEGER PRIMARY KEY, InstanceID INTEGER, Name TEXT, Description TEXT, Custom TEXT,
 ParentID INTEGER, ParentType INTEGER, SortID INTEGER);
INSERT INTO Featured VALUES
 (1, 1, 'Opening Night', 'The big band opens the festival.', 'content://com.dradetia.mjf/2?json={"datatype":"2","datatypeindex":"0","id":"1"}', 1, 2, 1),
 (2, 1, 'Nora Blue Trio', 'Late night piano trio.', 'content://com.dradetia.mjf/1?json={"datatype":"3","datatypeindex":"0"}', 2, 3, 2),
 (3, 1, 'Sunset Quartet', '', 'content://com.dradetia.mjf/27?json={"url":"http://127.0.0.1:8080/Pages/tickets.html"}', 3, 2, 3);

CREATE TABLE MenuItems (_id INTEGER PRIMARY KEY, Name TEXT, Type INTEGER, Custom TEXT, Image TEXT, Active INTEGER,
 InstanceID INTEGER, ParentMenuItemID INTEGER, SortID INTEGER);
INSERT INTO MenuItems VALUES
 (1, 'Schedule', 1, 'content://com.dradetia.mjf/1?json={"datatype":"2","datatypeindex":"0"}', 'menu_schedule.png', 1, 1, 0, 1),
 (2, 'Artists', 1, 'content://com.dradetia.mjf/1?json={"datatype":"3","datatypeindex":"0"}', 'menu_artists.png', 1, 1, 0, 2),
 (3, 'Vendors', 1, 'content://com.dradetia.mjf/1?json={"datatype":"6","datatypeindex":"0"}', 'menu_vendors.png', 1, 1, 0, 3),
 (4, 'Sponsors', 1, 'content://com.dradetia.mjf/1?json={"datatype":"20","datatypeindex":"0"}', 'menu_sponsors.png', 1, 1, 0, 4),
 (5, 'Timeline', 34, 'content://com.dradetia.mjf/34?json={}', 'menu_timeline.png', 1, 1, 0, 5),
 (6, 'Featured', 10, 'content://com.dradetia.mjf/10?json={}', 'menu_featured.png', 1, 1, 0, 6),
 (7, 'News', 31, 'content://com.dradetia.mjf/31?json={"feedgroupid":"1"}', 'menu_news.png', 1, 1, 0, 7),
 (8, 'Photos', 25, 'content://com.dradetia.mjf/25?json={"id":"11","feedgroupid":"1"}', 'menu_photos.png', 1, 1, 0, 8),
 (9, 'Map', 14, 'content://com.dradetia.mjf/14?json={"filename":"festival.png"}', 'menu_map.png', 1, 1, 0, 9),
 (10, 'Festival Info', 8, 'content://com.dradetia.mjf/8?json={}', 'menu_info.png', 1, 1, 0, 10),
 (11, 'Scavenger Hunt', 17, 'content://com.dradetia.mjf/17?json={}', 'menu_hunt.png', 1, 1, 0, 11),
 (12, 'Photo Booth', 15, 'content://com.dradetia.mjf/15?json={}', 'menu_booth.png', 1, 1, 0, 12),
 (13, 'Weather', 28, 'content://com.dradetia.mjf/28?json={}', 'menu_weather.png', 1, 1, 0, 13),
 (14, 'Sign In', -1, 'content://com.dradetia.mjf/-1?json={"type":"1"}', 'menu_signin.png', 1, 1, 0, 14),
 (15, 'Feedback', -2, 'content://com.dradetia.mjf/-2?json={"AppVersion":"1.0"}', 'menu_feedback.png', 1, 1, 0, 15),
 (16, 'Stay in Touch', -4, 'content://com.dradetia.mjf/-4?json={"RequestCode":"2"}', 'menu_contact.png', 1, 1, 0, 16),
 (17, 'Other Festivals', 13, 'content://com.dradetia.mjf/13?json={"id":"17"}', 'menu_apps.png', 1, 1, 0, 17),
 (18, 'More', 32, 'content://com.dradetia.mjf/32?json={"id":"18"}', 'menu_more.png', 1, 1, 0, 18),
 (19, 'Settings', 20, 'content://com.dradetia.mjf/20?json={}', 'menu_settings.png', 1, 1, 0, 19),
 (20, 'Good to Know', 1, 'content://com.dradetia.mjf/1?json={"datatype":"80","datatypeindex":"1"}', 'menu_info.png', 1, 1, 0, 20),
 (21, 'Our Sponsor', 36, 'content://com.dradetia.mjf/36?json={"datatype":"20","id":"1","datatypeindex":"0"}', 'menu_sponsors.png', 1, 1, 0, 21),
 -- the entries of the sub menu "More" and the child apps under "Other Festivals"
 (22, 'Festival Info', 8, 'content://com.dradetia.mjf/8?json={}', 'menu_info.png', 1, 1, 18, 22),
 (23, 'Gates', 3, 'content://com.dradetia.mjf/3?json={"url":"http://127.0.0.1:8080/Pages/gates.html"}', 'menu_info.png', 1, 1, 18, 23),
 (25, 'Galleries', 31, 'content://com.dradetia.mjf/31?json={"feedgroupid":"2"}', 'menu_photos.png', 1, 1, 0, 25),
 (26, 'Trailer', 26, 'content://com.dradetia.mjf/26?json={}', 'menu_more.png', 1, 1, 0, 26),
 (27, 'Cards', 35, 'content://com.dradetia.mjf/35?json={"images":["card1.png","card_missing.png","card2.png"]}', 'menu_more.png', 1, 1, 0, 27),
 (28, 'Find Us', 7, 'content://com.dradetia.mjf/7?json={"address":"Quai du Lac 1, Lakeside"}', 'menu_map.png', 1, 1, 0, 28),
 (29, 'Send My Location', 37, 'content://com.dradetia.mjf/37?json={"message":"I am here: ","url":"http://maps.google.com/maps?q=$LAT$,$LONG$"}', 'menu_map.png', 1, 1, 0, 29),
 (30, 'Share a Photo', 21, 'content://com.dradetia.mjf/21?json={"message":"At the lake stage!"}', 'menu_photos.png', 1, 1, 0, 30),
 (24, 'Winter Jazz Nights', 12, 'content://com.dradetia.mjf/12?json={"id":"4226"}', 'bundle_4226.png', 1, 1, 17, 24);

CREATE TABLE Feeds (_id INTEGER PRIMARY KEY, FeedTypeID INTEGER, Name TEXT, URL TEXT);
INSERT INTO Feeds VALUES (25261, 2001, 'Ticker Feed', 'http://127.0.0.1:8080/Feeds/ticker.xml');
CREATE TABLE FeedTypes (_id INTEGER PRIMARY KEY, Type INTEGER);
INSERT INTO FeedTypes VALUES (2001, 2001);
CREATE TABLE StoryCache (_id INTEGER PRIMARY KEY, FeedID INTEGER, Title TEXT, Link TEXT);

CREATE TABLE WeatherItems (_id INTEGER PRIMARY KEY, ID TEXT, InstanceID TEXT, Day TEXT, Location TEXT, ImageURL TEXT,
 Icon TEXT, SkyIcon TEXT, TempHigh TEXT, TempLow TEXT, Precipitation TEXT, HeatIndex TEXT, WindChill TEXT,
 Summary TEXT, Detail TEXT, Active TEXT);

CREATE TABLE PushMessageTopics (_id INTEGER PRIMARY KEY, Name TEXT);
INSERT INTO PushMessageTopics (_id, Name) VALUES (1, 'Schedule changes'), (2, 'Festival news');
CREATE TABLE Ads (_id INTEGER PRIMARY KEY, InstanceID INTEGER);
CREATE TABLE Assets (_id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE UserData (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER, Favorite INTEGER, Vote INTEGER, Rating REAL);
CREATE TABLE UserDataTotals (ParentID INTEGER, ParentType INTEGER, TotalFavorites INTEGER, TotalVotes INTEGER, AverageRating REAL);
INSERT INTO UserDataTotals VALUES (1, 2, 12, 0, 0), (2, 2, 4, 0, 0), (1, 3, 30, 8, 4.5), (2, 3, 10, 3, 3.5);
CREATE TABLE Notes (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER, Note TEXT);
CREATE TABLE Tags (_id INTEGER PRIMARY KEY, Name TEXT);
INSERT INTO Tags VALUES (1, 'Big Bands'), (2, 'Small Groups'), (3, 'Food'), (4, 'Shops');
CREATE TABLE TagAssociations (TagId INTEGER, ParentId INTEGER, ParentType INTEGER, SortId INTEGER);
INSERT INTO TagAssociations VALUES (1, 1, 3, 1), (2, 2, 3, 1), (2, 3, 3, 1), (1, 4, 3, 1),
 (1, 1, 2, 1), (2, 2, 2, 1), (2, 3, 2, 1), (2, 4, 2, 1), (1, 5, 2, 1), (2, 6, 2, 1),
 (3, 1, 6, 1), (3, 3, 6, 1), (4, 2, 6, 1);
CREATE TABLE TimeIntervals (_id INTEGER PRIMARY KEY, InstanceID INTEGER, Name TEXT, StartDate INTEGER, EndDate INTEGER);
INSERT INTO TimeIntervals VALUES (1, 1, 'Friday', 1814486400, 1814572800), (2, 1, 'Saturday', 1814572800, 1814659200);
CREATE TABLE Links (_id INTEGER PRIMARY KEY, ParentID INTEGER, ParentType INTEGER, Name TEXT, Url TEXT);
INSERT INTO Links VALUES (1, 1, 2, 'Band website', 'http://127.0.0.1:8080/Pages/bigband.html'),
 (3, 1, 20, 'Visit Lake Bank', 'http://127.0.0.1:8080/Pages/bank.html'),
 (2, 1, 3, 'Listen to the band', 'http://127.0.0.1:8080/Pages/bigband.html');
CREATE TABLE EventInfo (_id INTEGER PRIMARY KEY, InstanceID INTEGER, ParentEventInfoID INTEGER, Name TEXT, Url TEXT,
 Description TEXT, SortID INTEGER);
INSERT INTO EventInfo VALUES
 (1, 0, 0, 'Getting there', '', 'Trains stop at Lakeside every 30 minutes until 1 am.', 1),
 (2, 1, 0, 'Tickets', 'http://127.0.0.1:8080/Pages/tickets.html', '', 2),
 (3, 0, 0, 'Lost and found', '', '', 3),
 (4, 0, 1, 'Parking', '', 'Park and ride from the ring road, 5 CHF a day.', 1),
 (5, 0, 1, 'Bikes', '', 'Bike racks by every gate.', 2),
 (6, 1, 2, 'Box office', 'http://127.0.0.1:8080/Pages/tickets.html', 'Open daily from 10 am at the main gate.', 1);
CREATE TABLE DetailContentControls (_id INTEGER PRIMARY KEY, DataType INTEGER, DataTypeIndex INTEGER, ControlType INTEGER,
 ControlTypeIndex INTEGER, Custom TEXT, Title TEXT, SortId INTEGER);
-- ControlType: TitleText 17, MainImage 16, SubheadingText 12, DescriptionText 11, SubmenuButtonBar 13,
-- ListItems 1, ListEvents 4, ListLinks 6, Map 10, UserDataRatingsEditControl 14, UserDataVotesEditControl 15
INSERT INTO DetailContentControls VALUES
 (1, 2, 0, 17, 0, '', '', 1), (2, 2, 0, 16, 0, '', '', 2), (3, 2, 0, 12, 0, '', 'Where', 3),
 (4, 2, 0, 11, 0, '', 'About', 4), (5, 2, 0, 13, 0, '', '', 5), (6, 2, 0, 1, 0, '', 'Artists', 6),
 (7, 2, 0, 6, 0, '', 'Links', 7), (8, 2, 0, 10, 0, '', 'Map', 8), (9, 2, 0, 9, 0, '', 'Pictures', 9),
 (11, 3, 0, 17, 0, '', '', 1), (12, 3, 0, 16, 0, '', '', 2), (13, 3, 0, 12, 0, '', '', 3),
 (14, 3, 0, 11, 0, '', 'Biography', 4), (15, 3, 0, 14, 0, '', 'Your rating', 5), (16, 3, 0, 15, 0, '', 'Vote', 6),
 (17, 3, 0, 4, 0, '', 'Shows', 7), (18, 3, 0, 6, 0, '', 'Links', 8),
 (21, 6, 0, 17, 0, '', '', 1), (22, 6, 0, 11, 0, '', 'About', 2), (23, 6, 0, 13, 0, '', '', 3),
 (31, 20, 0, 17, 0, '', '', 1), (32, 20, 0, 16, 0, '', '', 2), (33, 20, 0, 11, 0, '', 'About', 3),
 (41, 80, 1, 17, 0, '', '', 1), (42, 80, 1, 11, 0, '', '', 2);
CREATE TABLE Maps (_id INTEGER PRIMARY KEY, FileName TEXT);
INSERT INTO Maps VALUES (1, 'festival.png');
CREATE TABLE MapLayers (_id INTEGER PRIMARY KEY, MapID INTEGER, Visible INTEGER, Name TEXT);
INSERT INTO MapLayers VALUES (1, 1, 1, 'Stages'), (2, 1, 1, 'Services');
-- X and Y are pixels on the map image; ParentType 5 ties an annotation to a location
CREATE TABLE MapAnnotations (_id INTEGER PRIMARY KEY, LayerID INTEGER, ParentId INTEGER, ParentType INTEGER, Name TEXT,
 X INTEGER, Y INTEGER);
INSERT INTO MapAnnotations VALUES (1, 1, 1, 5, 'Lake Stage', 120, 420), (2, 1, 2, 5, 'Club Tent', 520, 300),
 (3, 1, 3, 5, 'Old Town', 820, 120), (4, 2, 0, 0, 'First Aid', 300, 180), (5, 2, 0, 0, 'Box Office', 640, 520);
CREATE TABLE MapPins (_id INTEGER PRIMARY KEY, MapID INTEGER, X INTEGER, Y INTEGER);
CREATE TABLE ScavengerItems (_id INTEGER PRIMARY KEY, Name TEXT, Description TEXT, PointValue INTEGER, Guid TEXT, Type INTEGER);
-- Type 1: a code to scan, 2: a photo to take
INSERT INTO ScavengerItems VALUES
 (1, 'Blue Note Sign', 'Find the blue note by the lake stage and scan its code.', 10, 'LAKE-01', 1),
 (2, 'Stage Photo', 'Take a picture of the big band on stage.', 5, 'PHOTO-02', 2),
 (3, 'Old Town Fountain', 'The code hides on the fountain in the old town.', 5, 'TOWN-03', 1);
CREATE TABLE ScavCompletes (_id INTEGER PRIMARY KEY, ParentID INTEGER);
CREATE TABLE FeedinatorGroups (_id INTEGER PRIMARY KEY, Name TEXT, FilterType INTEGER);
CREATE TABLE FeedinatorFeeds (_id INTEGER PRIMARY KEY, InstanceID INTEGER, FeedinatorGroupID INTEGER, Name TEXT,
 Description TEXT, URL TEXT, ActionType INTEGER, ApiType INTEGER, DisplayFormat INTEGER, ShowImage INTEGER,
 ShowPostData INTEGER, SortID INTEGER);
-- News (filter categories over the feed of all items) and Galleries (a list of feeds)
INSERT INTO FeedinatorGroups VALUES (1, 'News', 0), (2, 'Galleries', 1);
INSERT INTO FeedinatorFeeds VALUES
 (1, 0, 1, 'Stories', 'Reports from the stages', '', 3, 0, 0, 1, 1, 1),
 (2, 0, 1, 'Links', 'Pages to read', '', 4, 0, 0, 0, 0, 2),
 (3, 0, 2, 'Lake photos', 'Pictures of the lake stage', '', 2, 0, 0, 0, 0, 1),
 (4, 1, 2, 'Festival diary', 'A story a day', '', 3, 0, 0, 0, 0, 2);
