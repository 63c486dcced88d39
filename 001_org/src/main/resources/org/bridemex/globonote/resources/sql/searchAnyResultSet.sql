-- Fields holding the phrase (bound twice: index fields, title; then true to match case): the first
-- position of the phrase (OFFSET, from 0), up to %1$d characters of the content from
-- VALUE_START_POS, which lies up to %2$d characters before a content match, and the note's first
-- image source. Without matching case the phrase comes lower case. Content rows come first for
-- each note.
SELECT S.ID, S.FIELD, S.OFFSET,
CAST(substr(C.INDEX, S.VALUE_START_POS + 1) AS VARCHAR(%1$d)) AS VALUE,
CASE WHEN locate('|', ImageIndex.INDEX) > 0
THEN cast(substr(ImageIndex.INDEX, 1, locate('|', ImageIndex.INDEX)-1) as varchar(32672))
ELSE cast(ImageIndex.INDEX as varchar(32672))
END AS IMAGE_SRC,
S.VALUE_START_POS
FROM (SELECT T.ID, T.FIELD, T.OFFSET,
CASE WHEN T.FIELD = 'Content' AND T.OFFSET > %2$d THEN T.OFFSET - %2$d ELSE 0 END AS VALUE_START_POS
FROM (SELECT H.ID, H.FIELD, CASE WHEN M.CS THEN H.CS_OFFSET ELSE H.OFFSET END AS OFFSET
FROM (SELECT B.NOTE_ID AS ID, B.FIELD AS FIELD, locate(K.KW, lcase(B.INDEX)) - 1 AS OFFSET,
locate(K.KW, B.INDEX) - 1 AS CS_OFFSET
FROM GLOBONOTE.NoteSearchIndex AS B, (VALUES CAST(? AS VARCHAR(32672))) AS K(KW)
WHERE B.FIELD <> 'ImageSource'
UNION ALL
SELECT N.ID AS ID, 'Title' AS FIELD, locate(K.KW, lcase(N.TITLE)) - 1 AS OFFSET,
locate(K.KW, N.TITLE) - 1 AS CS_OFFSET
FROM GLOBONOTE.Note AS N, (VALUES CAST(? AS VARCHAR(32672))) AS K(KW)) AS H,
(VALUES CAST(? AS BOOLEAN)) AS M(CS)) AS T
WHERE T.OFFSET >= 0) AS S
INNER JOIN GLOBONOTE.NoteSearchIndex AS C ON S.ID = C.NOTE_ID AND C.FIELD = 'Content'
LEFT JOIN GLOBONOTE.NoteSearchIndex AS ImageIndex ON S.ID = ImageIndex.NOTE_ID AND ImageIndex.FIELD = 'ImageSource'
ORDER BY S.ID, CASE WHEN S.FIELD = 'Content' THEN 0 ELSE 1 END
