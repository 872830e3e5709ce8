CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE PalaTable (_id INTEGER PRIMARY KEY, TihaiLength REAL, PalaLength INTEGER, PalaGun INTEGER, Pala TEXT, SumPos INTEGER);
INSERT INTO PalaTable VALUES (1, 11, 8, 1, 'Dha | Dha | Dhin | Na | Dha | Ti | Dha | - |', 6);
INSERT INTO PalaTable VALUES (2, 10, 4, 0, 'Dha | Ti | Dha | - |', 2);
INSERT INTO PalaTable VALUES (3, 17, 7, 0, 'Dha Ge | Na Dha | Ti Te | Dha | - | - | - |', 3);
INSERT INTO PalaTable VALUES (4, 12, 9, 1, 'Dha | Ti | Te | Dha | Ti | Te | Dha | - | - |', 6);
INSERT INTO PalaTable VALUES (5, 9, 6, 1, 'Ta | Ke | Dhin | Na | Dha | Ge |', -1);
INSERT INTO PalaTable VALUES (6, 14, 5, 0, 'Dhin | Na | Ge | Na | Dha |', 4);
