/*
 * Fills a VoiceCommandRecognizer with Portuguese keyword lists by overriding BaseVocabulary's
 * empty loadVocabulary, and keeps the inherited normalize, which returns each word unchanged. The
 * method only assigns fields on the target, replacing whatever arrays those fields held. Many
 * words recur across lists; for example, telefone is in the add-contact, read-contacts and call
 * lists, and the openers gostaria, poderia, pode, quero and desejo appear in several lists.
 */
package app.voice;

// Class: VocabularyTable
// Extends: BaseVocabulary
class VocabularyTable extends BaseVocabulary {

	@Override
	public void loadVocabulary(VoiceCommandRecognizer target) {
		       
		// nameKey takes the word sim, and the phone and number keys are assigned here as well.
		target.nameKey = "sim";
		target.phoneKey = "";
		target.numberKey ="";
		
		// Silence and sleep words such as cale-se, dormir and silêncio, kept with their accents
		// and hyphens.
		target.abortWords = new String[] {
				"nada",
				"calar",
				"calada",
				"cale-se",
				"dorme",
				"dormir",
				"sono",
				"silêncio",
				"silencia",
				"feche",
				"boca",
				"cálice"
		};
		
		target.helpWords = new String[] {
				"ajuda",
				"ajuda-me",
				"manual",
				"guia",
				"",
				"instruções",
				"",
				"usar",
				"utilizador",
				"indicações",
				"utilização"
		};
		
		target.dateWords = new String[] {
				"",	
				"",		
				"",
				"",
				"",
				""
		};
		
		target.timeWords = new String[] {
				"",								
				"hora",		
				"horas",
				"horário",
				"tempo",
				"",
				""
		};
		
		target.batteryWords = new String[] {
				"bateria",	
				"carga",		
				"nível"
		};		

		// Insert and add verbs, including imperative forms with a pronoun such as insere-me,
		// followed by the polite openers and the phone nouns telefone, telefônica and telefones.
		target.addContactWords = new String[] {
				"inserir",
				"insere",
				"insere-me",
				"insira",
				"introduzir",
				"introduza",
				"colocar",
				"coloca-me",
				"adicionar",
				"adiciona-me",
				"novo",
				"#",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"desejo",
				"gostaria",
				"poderia",
				"pode",
				"quero",
				"telefone",
				"telefônica",
				"telefones"
		};

		target.lastCallContactWords = new String[] {
				"última",	
				"último"
		};

		// Lists both the contactos and contato spellings, plus nome, nomes and números.
		target.contactWords = new String[] {
				"contactos",	
				"contacto",		
				"contato",
				"nome",		
				"nomes",
				"números"
		};

		// blankWords and specialSymbols run in the same order, so mais, hashtag and asterisco line
		// up by index with +, # and *.
		target.blankWords = new String[] {
				"mais",	
				"hashtag",		
				"asterisco"		
		};

		target.specialSymbols = new String[] {
				"+",
				"#",
				"*"
		};

		target.deleteWords = new String[] {
				"eliminar",
				"elimina-me",
				"retirar",
				"retira-me",
				"excluir"
		};

		target.readContactWords = new String[] {
				"contactos",
				"nomes",
				"agenda",
				"lista",
				"telefônica",
				"telefone",
				"telefones",
				"#",
				"",
				"leia",
				"leia-me",
				"abra",
				"abrir",
				"consultar",
				"consulta",
				"consulta-me",
				"todos",
				"",
				"gostaria",		
				"poderia",		
				"pode",
				"quero",		
				"desejo"		
		};

		target.callWords = new String[] {	
				"chamada",
				"chamar",	
				"chama-me",	
				"telefonar",
				"telefone",
				"telefona",
				"telefônica",
				"telefonema",
				"ligar",		
				"liga-me", 
				"",
				"fazer",
				"#",
				"",
				"",
				"",
				"",	
				"",
				"para",
				"novo",		
				"nova",
				"",
				"gostaria",		
				"poderia",		
				"pode",
				"quero",		
				"desejo"		
		};

		target.sendSmsWords = new String[] {	
				"tipo",
				"enviar",
				"escrever",
				"escreva",
				"escreva-me",
				"mandar",
				"manda-me",
				"enviar",
				"envia-me",
				"expedir",
				"expedir-me",
				"#",
				"",
				"",
				"",
				"novo",		
				"nova",
				"",
				"gostaria",		
				"poderia",		
				"pode",
				"quero",		
				"desejo"		
		};

		// Every entry here is also in sendSmsWords: tipo, escreva, escrever and escreva-me.
		target.writeSmsWords = new String[] {
				"tipo",	
				"escreva",
				"escrever",
				"escreva-me"
		};

		target.smsRecipientPhrases = new String[] {
				"mensagem a",	
				"mensagem à",		
				"mensagem para",
				"sms a",		
				"sms à",
				"sms para"
		};

		target.smsWords = new String[] {	
				"mensagem",	
				"sms"
		};

		target.readSmsWords = new String[] {
				"mensagens",	
				"sms",
				"#",
				"",
				"",
				"",
				"leia",	
				"leia-me",	
				"",
				"ouvir",	
				"recibidos",		
				"recibidas",
				"",
				"gostaria",		
				"poderia",		
				"pode",
				"quero",		
				"desejo",
				"todos",
				"todas",
				"novos",
				"novas"
		};
		
		// Holds the same non-empty words as readSmsWords, in the same order.
		target.readSmsAllWords = new String[] {
				"mensagens",	
                "sms",
                "#",
                "",
                "",
                "",
                "",
                "",
                "",
                "leia",	
                "leia-me",	
                "",
                "ouvir",	
                "recibidos",		
                "recibidas",
                "",
                "gostaria",		
                "poderia",		
                "pode",
                "quero",		
                "desejo",
                "todos",
                "todas",
                "novos",
                "novas"
		};
		
		// Entries sit at the index of the digit they name, from zero at 0 to nove at 9, with
		// hashtag at 10 and asterisco at 11.
		target.digitWords = new String[] {
				"zero",
				"",	
				"dois",
				"",	
				"quatro",
				"cinco",	
				"seis",	
				"sete",
				"oito",
				"nove",
				"hashtag",	
				"asterisco"
		};

	}

}
