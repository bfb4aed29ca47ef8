-- The child app 4226 of the backend stand-in: applied to a copy of the seed database 4225, it
-- gives the child its own name, one instance and its own menu, whose "Home" returns to the main
-- app. The build zips the result as 4226.sqlite with the child's skin into Skins/.
UPDATE Settings SET Value = 'Winter Jazz Nights' WHERE Name = 'EventName';
-- SettingsEnabled 1 + MenuFeatureEnabled 256
UPDATE Settings SET Value = '257' WHERE Name = 'FeatureFlags';
DELETE FROM Instances WHERE _id <> 1;
UPDATE Instances SET Name = 'Winter 2027' WHERE _id = 1;
DELETE FROM MenuItems;
INSERT INTO MenuItems VALUES
 (1, 'Winter Schedule', 1, 'content://com.dradetia.mjf/1?json={"datatype":"2","datatypeindex":"0"}', 'menu_schedule.png', 1, 1, 0, 1),
 (2, 'Festival Info', 8, 'content://com.dradetia.mjf/8?json={}', 'menu_info.png', 1, 1, 0, 2),
 (3, 'Home', 11, 'content://com.dradetia.mjf/11?json={}', 'menu_more.png', 1, 1, 0, 3);
