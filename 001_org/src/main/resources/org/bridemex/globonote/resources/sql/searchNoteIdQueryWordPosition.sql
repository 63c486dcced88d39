-- First position (from 0) of the keyword in each index field and in the title of one note.
-- Parameters: keyword, note id, keyword, note id, true to match case. Without matching case the
-- keyword comes lower case.
SELECT P.FIELD, CASE WHEN M.CS THEN P.CS_OFFSET ELSE P.OFFSET END AS OFFSET FROM (
SELECT B.FIELD AS FIELD, locate(K.KW, lcase(B.INDEX)) - 1 AS OFFSET, locate(K.KW, B.INDEX) - 1 AS CS_OFFSET
FROM GLOBONOTE.NoteSearchIndex AS B, (VALUES CAST(? AS VARCHAR(32672))) AS K(KW)
WHERE B.NOTE_ID = ? AND B.FIELD <> 'ImageSource'
UNION ALL
SELECT 'Title' AS FIELD, locate(K.KW, lcase(N.TITLE)) - 1 AS OFFSET, locate(K.KW, N.TITLE) - 1 AS CS_OFFSET
FROM GLOBONOTE.Note AS N, (VALUES CAST(? AS VARCHAR(32672))) AS K(KW) WHERE N.ID = ?
) AS P, (VALUES CAST(? AS BOOLEAN)) AS M(CS)
WHERE CASE WHEN M.CS THEN P.CS_OFFSET ELSE P.OFFSET END >= 0
