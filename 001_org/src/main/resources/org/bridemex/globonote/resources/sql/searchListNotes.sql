-- Notes with the first %d characters of their content and their first image source.
-- The caller appends the WHERE and ORDER BY clauses on alias A.
SELECT A.ID, 'Content' AS FIELD, 0 AS OFFSET, CAST(B.INDEX AS VARCHAR(%d)) AS VALUE,
CASE WHEN locate('|', ImageIndex.INDEX) > 0
THEN cast(substr(ImageIndex.INDEX, 1, locate('|', ImageIndex.INDEX)-1) as varchar(32672))
ELSE cast(ImageIndex.INDEX as varchar(32672))
END AS IMAGE_SRC
FROM GLOBONOTE.NOTE AS A INNER JOIN GLOBONOTE.NOTESEARCHINDEX AS B ON A.ID = B.NOTE_ID AND B.FIELD = 'Content'
LEFT JOIN GLOBONOTE.NoteSearchIndex AS ImageIndex ON A.ID = ImageIndex.NOTE_ID AND ImageIndex.FIELD = 'ImageSource'
